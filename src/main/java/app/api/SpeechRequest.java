package app.api;

/**
 * The body of a speech request; nothing fills it yet.
 */
public class SpeechRequest {
}
