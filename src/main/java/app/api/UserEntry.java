package app.api;

/**
 * One entry of the user list; nothing reads its fields yet.
 */
public class UserEntry {
}
