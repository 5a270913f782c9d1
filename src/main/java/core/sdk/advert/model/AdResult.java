/*
 * Holds the refresh settings of one shown ad slot and the link of the ad it shows. The settings
 * are fixed at construction, while url is public and is set by the card's listener on each
 * exposure.
 */
package core.sdk.advert.model;

/**
 * What a shown info-stream or interstitial ad tells the page: how the ad refreshes (strategy 0:
 * after refreshMillis, 1: with the dialogue) and the link of the ad shown (null before one shows).
 */
public class AdResult {

    public String url;
    private final int strategy;
    private final String refreshMillis;

    public AdResult(int strategy, String refreshMillis, String url) {
        this.strategy = strategy;
        this.refreshMillis = refreshMillis;
        this.url = url;
    }

    public int getStrategy() {
        return strategy;
    }

    public String getRefreshMillis() {
        return refreshMillis;
    }

    public String getUrl() {
        return url;
    }
}
