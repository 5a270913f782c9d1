/*
 * Read-only wrapper over one ListAd from the server's ad config, and each getter passes straight
 * through to it.
 */
package app.sdk.ad;

import java.util.List;

import app.api.UserFeatures;

/**
 * An ad among a label's stories: where it goes in the list, how it shows (1 or 4 one poster,
 * 3 three images), what it shows and the link it opens.
 */
public class Story {

    /**
     * Held by reference, so each getter reads the ad as it is at call time.
     */
    private final UserFeatures.ListAd ad;

    public Story(UserFeatures.ListAd ad) {
        this.ad = ad;
    }

    public String getAdId() {
        return ad.getAdId();
    }

    /**
     * The sort key that StoryRepository orders a label's ads by.
     */
    public int getPosition() {
        return ad.getPosition();
    }

    public int getType() {
        return ad.getType();
    }

    public String getTitle() {
        return ad.getTitle();
    }

    public String getDesc() {
        return ad.getDesc();
    }

    public String getCoverUrl() {
        return ad.getCoverUrl();
    }

    public List<String> getImageUrls() {
        return ad.getImageUrls();
    }

    public String getUrl() {
        return ad.getUrl();
    }
}
