/*
 * Fetches the ad config through AdConfigManager and keeps the list ads whose label matches the
 * requested one. It sorts them by position and hands the result to the ad helper and then to the
 * caller. This class keeps no result between calls, so each loadStories call fetches again.
 */
package app.sdk.ad;

import android.content.Context;

import com.core.ads.config.AdConfigManager;
import com.dravavio.ad.ManualRenderAdHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.account.ApiCallback;
import app.api.ApiError;
import app.api.UserFeatures;

/**
 * The ads the server configures among a label's stories, in list order.
 */
public class StoryRepository {

    /**
     * Created eagerly when the class loads, and the instance holds no state.
     */
    private static final StoryRepository INSTANCE = new StoryRepository();

    public interface StoryCallback<T> {
        /** No ad fills the label (or ads are off). */
        void onEmpty();

        void onSuccess(T result);

        void onError(String message);
    }

    public static StoryRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the label's ads to adHelper, which binds them to the list's views, and to callback.
     */
    public void loadStories(Context context, final String label, final ManualRenderAdHelper adHelper,
                            final StoryCallback<List<Story>> callback) {
        AdConfigManager.instance.fetchAds(new ApiCallback<UserFeatures.AdConfig>() {
            @Override
            public void onSuccess(UserFeatures.AdConfig ads) {
                List<Story> stories = new ArrayList<>();
                // A null config or a null ad list counts the same as no matching ad and ends in
                // onEmpty.
                if (ads != null && ads.getListAds() != null) {
                    for (UserFeatures.ListAd ad : ads.getListAds()) {
                        // Comparing from label's side means a null label throws, while ads with no
                        // label simply never match.
                        if (label.equals(ad.getLabel())) {
                            stories.add(new Story(ad));
                        }
                    }
                }
                // On an empty result setAds is never called, so only the callback hears about it.
                if (stories.isEmpty()) {
                    callback.onEmpty();
                    return;
                }
                // Inserted one after another, so the earlier positions go first.
                Collections.sort(stories, new Comparator<Story>() {
                    @Override
                    public int compare(Story a, Story b) {
                        // The sort is ascending and stable: positions 5, 2, 2 come out as 2, 2, 5,
                        // with the two 2s kept in server order.
                        return Integer.compare(a.getPosition(), b.getPosition());
                    }
                });
                // The helper receives the sorted list before the callback runs, so onSuccess can
                // rely on the helper already holding these ads.
                adHelper.setAds(stories);
                callback.onSuccess(stories);
            }

            @Override
            public void onError(ApiError error) {
                // Only the message is passed on, and the ApiError itself is dropped.
                callback.onError(error.getMessage());
            }
        });
    }
}
