package app.api.data.model;

/**
 * A server GuideConfig reply; nothing reads its fields yet.
 */
public class GuideConfig {
}
