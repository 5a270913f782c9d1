/*
 * Work detail with getters for every field. Only the favourite flag has a setter, so it can be
 * flipped in place without building a new object.
 */
package app.api;

import java.util.List;

/**
 * A work's detail: name, author, date (ms), description, cover, labels, and whether the user has
 * it among the favourites.
 */
public class Subscription {

    private String workName;
    private String author;
    /**
     * Date of the work, in milliseconds.
     */
    private long time;
    private String desc;
    private String coverUrl;
    private List<String> labels;
    private boolean favourite;

    public String getWorkName() {
        return workName;
    }

    public String getAuthor() {
        return author;
    }

    public long getTime() {
        return time;
    }

    public String getDesc() {
        return desc;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public List<String> getLabels() {
        return labels;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }
}
