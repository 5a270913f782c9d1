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
