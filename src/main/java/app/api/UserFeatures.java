/*
 * Parsed tree of the server's per-user ad settings. UserFeatures holds one AdConfig, which holds
 * the splash Slot, a StoryAds per story and the ListAd entries for story lists. The splash, each
 * story's info stream and its interstitial all use Slot, and which Slot fields apply depends on
 * its source and its role. Every class here has getters only. Nothing here replaces null lists or
 * objects with defaults.
 */
package app.api;

import java.util.List;

/**
 * What the server turns on for the user: the ad configuration.
 */
public class UserFeatures {

    /**
     * Stays null unless filled; no default configuration is created here.
     */
    private AdConfig adConfig;

    public AdConfig getAdConfig() {
        return adConfig;
    }

    /**
     * Whether ads show, how long (seconds) the app waits in the background before the next, and
     * the ads themselves: the launch splash, each story's chat ads and the story-list ads.
     */
    public static class AdConfig {

        /**
         * In seconds, unlike refreshMillis, which is in milliseconds.
         */
        private long awaitTime;
        private boolean openAd;
        private Slot splash;
        private List<StoryAds> stories;
        private List<ListAd> listAds;

        public long getAwaitTime() {
            return awaitTime;
        }

        public boolean isOpenAd() {
            return openAd;
        }

        public Slot getSplash() {
            return splash;
        }

        public List<StoryAds> getStories() {
            return stories;
        }

        public List<ListAd> getListAds() {
            return listAds;
        }
    }

    /**
     * Where one ad comes from: source "qiwu" is the app's own notice at position, "pangle" the
     * Pangle SDK's code id, "web" the ad page at url. A splash shows for seconds; an info stream
     * refreshes by strategy (0 every refreshMillis, 1 with the dialogue); an interstitial shows
     * at a point of the story ("open-work-before", "open-work-after", "open-work-play").
     */
    public static class Slot {

        private String source;
        private String position;
        private String codeId;
        private String url;
        private int seconds;
        /**
         * 0 refreshes on a timer of refreshMillis, and 1 refreshes with the dialogue. It is a
         * plain int, so other values are not rejected here.
         */
        private int strategy;
        /**
         * Held as text, so whoever reads it must parse it; a value that is not a number is not
         * caught here.
         */
        private String refreshMillis;
        /**
         * Compared as text; the three known points are listed in the class comment.
         */
        private String at;

        public String getSource() {
            return source;
        }

        public String getPosition() {
            return position;
        }

        public String getCodeId() {
            return codeId;
        }

        public String getUrl() {
            return url;
        }

        public int getSeconds() {
            return seconds;
        }

        public int getStrategy() {
            return strategy;
        }

        public String getRefreshMillis() {
            return refreshMillis;
        }

        public String getAt() {
            return at;
        }
    }

    /**
     * A story's chat ads: its priority over the story's own pictures, how the info stream loads
     * (2: with the dialogue rounds), the info stream and the interstitial (either may be absent).
     */
    public static class StoryAds {

        private String workName;
        private String configId;
        private int priority;
        /**
         * 2 loads the info stream with the dialogue rounds; other values are stored as given.
         */
        private int loadType;
        /**
         * Either this or interstitial may be absent when the story has only one kind of ad.
         */
        private Slot infoStream;
        private Slot interstitial;

        public String getWorkName() {
            return workName;
        }

        public String getConfigId() {
            return configId;
        }

        public int getPriority() {
            return priority;
        }

        public int getLoadType() {
            return loadType;
        }

        public Slot getInfoStream() {
            return infoStream;
        }

        public Slot getInterstitial() {
            return interstitial;
        }
    }

    /**
     * An ad among a label's stories: where it goes in the list, how it shows (1 or 4 one poster,
     * 3 three images), what it shows and the link it opens.
     */
    public static class ListAd {

        /**
         * The label whose story list this ad joins.
         */
        private String label;
        /**
         * Where the ad is placed within that label's list.
         */
        private int position;
        private int type;
        private String adId;
        private String title;
        private String desc;
        private String coverUrl;
        private List<String> imageUrls;
        private String url;

        public String getLabel() {
            return label;
        }

        public int getPosition() {
            return position;
        }

        public int getType() {
            return type;
        }

        public String getAdId() {
            return adId;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public List<String> getImageUrls() {
            return imageUrls;
        }

        public String getUrl() {
            return url;
        }
    }
}
