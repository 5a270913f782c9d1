/*
 * Immutable pair set once by the constructor; neither field is checked for null.
 */
package app.api;

/**
 * One pair of a story's role mapping: the role's name and its avatar URL.
 */
public class KeyValue {

    private final String name;
    private final String avatarUrl;

    public KeyValue(String name, String avatarUrl) {
        this.name = name;
        this.avatarUrl = avatarUrl;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
