package app.api.data.model;

/**
 * A server Speech reply; nothing reads its fields yet.
 */
public class Speech {
}
