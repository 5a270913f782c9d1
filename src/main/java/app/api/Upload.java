package app.api;

/**
 * A voice upload; nothing fills it yet.
 */
public class Upload {
}
