package app.api;

/**
 * A server album; nothing reads its fields yet.
 */
public class Album {
}
