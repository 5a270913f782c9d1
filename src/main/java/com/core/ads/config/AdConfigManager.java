/*
 * Caches the server's UserFeatures in one shared instance and answers ad requests from that cache.
 * It asks AppCodeManager only while nothing has been saved. The synchronized getter and setter
 * keep the saved reference consistent across threads.
 */
package com.core.ads.config;

import app.account.ApiCallback;
import app.api.ApiError;
import app.api.UserFeatures;
import app.manager.AppCodeManager;

/**
 * Holds the ad configuration the server last gave (the user's features) for the ad code to read.
 */
public class AdConfigManager {

    public static final AdConfigManager instance = new AdConfigManager();

    private UserFeatures config;

    private AdConfigManager() {
    }

    public synchronized void saveConfig(UserFeatures features) {
        config = features;
    }

    /**
     * Null until a configuration was saved.
     */
    public synchronized UserFeatures getConfig() {
        return config;
    }

    /**
     * The ads the configuration turns on: the saved configuration, else the server's (then saved).
     * Answers null when it has no ads or turns them off.
     */
    public void fetchAds(final ApiCallback<UserFeatures.AdConfig> callback) {
        UserFeatures saved = getConfig();
        // A saved config answers at once on the caller's thread, without a network call. It never
        // expires and is used until saveConfig replaces it.
        if (saved != null) {
            callback.onSuccess(adsOf(saved));
            return;
        }
        // Nothing is saved until a request succeeds, so each fetchAds call made before then sends
        // its own request.
        AppCodeManager.Companion.getInstance().questADConfig(new ApiCallback<UserFeatures>() {
            @Override
            public void onSuccess(UserFeatures features) {
                // A null answer is saved as well, which leaves the cache empty, so the next call
                // asks the server again.
                saveConfig(features);
                callback.onSuccess(adsOf(features));
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }
        });
    }

    private static UserFeatures.AdConfig adsOf(UserFeatures features) {
        UserFeatures.AdConfig ads = features == null ? null : features.getAdConfig();
        // Example: ads present but isOpenAd false give null, the same as having no ads at all, so
        // callers cannot tell "off" from "missing".
        return ads != null && ads.isOpenAd() ? ads : null;
    }
}
