package app.api.data.model;

/**
 * A server PageConfig reply; nothing reads its fields yet.
 */
public class PageConfig {
}
