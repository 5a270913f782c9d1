package app.api.data.model;

/**
 * A server Guide reply; nothing reads its fields yet.
 */
public class Guide {
}
