package app.api.data.model;

/**
 * A server Voice reply; nothing reads its fields yet.
 */
public class Voice {
}
