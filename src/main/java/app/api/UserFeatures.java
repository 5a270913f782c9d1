package app.api;

/**
 * What the server turns on for the user: the ad configuration.
 */
public class UserFeatures {

    private AdConfig adConfig;

    public AdConfig getAdConfig() {
        return adConfig;
    }

    /**
     * Whether ads show, and how long (seconds) the app waits in the background before the next.
     */
    public static class AdConfig {

        private long awaitTime;
        private boolean openAd;

        public long getAwaitTime() {
            return awaitTime;
        }

        public boolean isOpenAd() {
            return openAd;
        }
    }
}
