/*
 * Read-only award command. points is kept as text, so readers must parse it before using it as a
 * number.
 */
package app.api.data.model;

/**
 * An award command: a keyword in a reply gives its points and plays its Lottie animation.
 */
public class CharacterInfo {

    private String keyword;
    private String points;
    private String lottieUrl;

    public String getKeyword() {
        return keyword;
    }

    public String getPoints() {
        return points;
    }

    public String getLottieUrl() {
        return lottieUrl;
    }
}
