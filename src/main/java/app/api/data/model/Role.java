package app.api.data.model;

/**
 * A server Role reply; nothing reads its fields yet.
 */
public class Role {
}
