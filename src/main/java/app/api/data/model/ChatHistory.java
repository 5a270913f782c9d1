package app.api.data.model;

/**
 * A server ChatHistory reply; nothing reads its fields yet.
 */
public class ChatHistory {
}
