package app.api.data.model;

/**
 * A server Banner reply; nothing reads its fields yet.
 */
public class Banner {
}
