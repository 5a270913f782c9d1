package app.api.data.model;

/**
 * A server UserDetail reply; nothing reads its fields yet.
 */
public class UserDetail {
}
