/*
 * Read-only ad notice with getters only; none of its four strings is checked for null or emptiness
 * here.
 */
package app.api.data.model;

/**
 * An ad notice of the app's own: title, description, image and the link it opens.
 */
public class Notice {

    private String title;
    private String description;
    private String imageUrl;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
