/*
 * Turns the ad configuration fetched through AdConfigManager into ads for the app. The splash slot
 * is loaded from the ad SDK and handed over as a SplashAd, and the story whose name matches gets
 * an AdConfig. Every path ends in one of the callback's two answers, the negative one whenever the
 * configuration, the slot or the SDK gives nothing. One shared instance serves the app.
 */
package core.sdk.ad;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.core.ads.config.AdConfigManager;

import java.util.List;

import app.account.ApiCallback;
import app.api.ApiError;
import app.api.UserFeatures;
import app.core.advert.model.SplashAd;
import core.base.tool.util.Log2;
import core.sdk.advert.model.AdConfig;

/**
 * The app's ads as the server configures them (AdConfigManager): the launch splash, which comes
 * from the Pangle SDK's code id, and each story's chat ads.
 */
public class AdManager {

    private static final String TAG = "AdManager";
    private static final AdManager INSTANCE = new AdManager();

    public interface AdCallback<T> {
        void onNoAd();

        void onHasAd(T ad);
    }

    public interface ResultCallback<T> {
        void onFailure();

        void onSuccess(T result);
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Answers onNoAd when ads are off, the configuration has no splash or could not be had, or
     * the SDK has no ad for it.
     */
    public void loadSplashAd(final AdCallback<SplashAd> callback) {
        AdConfigManager.instance.fetchAds(new ApiCallback<UserFeatures.AdConfig>() {
            @Override
            public void onSuccess(UserFeatures.AdConfig ads) {
                final UserFeatures.Slot slot = ads == null ? null : ads.getSplash();
                // Only a splash slot whose source is the one this SDK serves is loaded; a missing
                // slot or any other source ends at onNoAd.
                if (slot == null || !"pangle".equals(slot.getSource())) {
                    callback.onNoAd();
                    return;
                }
                // The slot's code id names what the SDK loads; the slot's seconds go with the
                // loaded ad into SplashAd.
                TTAdNative.loadNativeExpressAd(slot.getCodeId(), 1, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log2.log(TAG, "splash " + code + " " + message);
                        callback.onNoAd();
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> loaded) {
                        // Only the first ad of the loaded list is used.
                        callback.onHasAd(new SplashAd(loaded.get(0), slot.getSeconds()));
                    }
                });
            }

            @Override
            public void onError(ApiError error) {
                Log2.log(TAG, "splash config " + error);
                callback.onNoAd();
            }
        });
    }

    /**
     * The chat ads of the story; onFailure when ads are off, the story has none, the
     * configuration could not be had or the page is closing by then.
     */
    public void loadAdConfig(final Activity activity, final String storyName, final ResultCallback<AdConfig> callback) {
        AdConfigManager.instance.fetchAds(new ApiCallback<UserFeatures.AdConfig>() {
            @Override
            public void onSuccess(UserFeatures.AdConfig ads) {
                // The page is checked when the answer comes, not when it is asked for, so a page
                // that closed while the fetch was under way gets onFailure.
                if (!activity.isFinishing() && ads != null && ads.getStories() != null) {
                    for (UserFeatures.StoryAds story : ads.getStories()) {
                        // Names must match exactly. The first story with the name wins, and a null
                        // storyName matches none.
                        if (story.getWorkName() != null && story.getWorkName().equals(storyName)) {
                            callback.onSuccess(new AdConfig(storyName, story));
                            return;
                        }
                    }
                }
                callback.onFailure();
            }

            @Override
            public void onError(ApiError error) {
                Log2.log(TAG, "story ads " + error);
                callback.onFailure();
            }
        });
    }

    /**
     * Drops the configuration, so the next ads are loaded as the server configures them then.
     */
    public void clear() {
        AdConfigManager.instance.saveConfig(null);
    }
}
