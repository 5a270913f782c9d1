package app.api;

/**
 * The lesson list's ASR configuration; nothing reads its fields yet.
 */
public class AsrConfig {
}
