package app.api;

/**
 * A story genre; nothing reads its fields yet.
 */
public class Genre {
}
