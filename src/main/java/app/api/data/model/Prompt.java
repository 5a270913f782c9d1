package app.api.data.model;

/**
 * A server Prompt reply; nothing reads its fields yet.
 */
public class Prompt {
}
