/*
 * Story summary for lists. The no-argument constructor leaves every field null. The two-argument
 * constructor sets only the name and description, so the cover and labels stay null.
 */
package app.api;

import java.util.List;

/**
 * A story as the lists show it: name, cover, description and labels.
 */
public class Page {

    private String storyName;
    private String coverUrl;
    private String desc;
    private List<String> labels;

    public Page() {
    }

    /**
     * A story known by its name, with one line about it (the history's last line).
     */
    public Page(String storyName, String desc) {
        this.storyName = storyName;
        this.desc = desc;
    }

    public String getStoryName() {
        return storyName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDesc() {
        return desc;
    }

    public List<String> getLabels() {
        return labels;
    }
}
