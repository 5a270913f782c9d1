/*
 * Loads one StandInExpressAd into TTAutoRenderAdHelper under the key "feed", renders it, and
 * records every ExpressAdListener callback in order in a list. After the main looper idles, only
 * the render success may have been reported. Clicking the view whose content description is
 * "dislike" inside the rendered view must then add exactly one dislike.
 */
package com.dravavio.ad.bytedance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.openadsdk.StandInExpressAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.sdk.ads.express.ExpressAdListener;

@RunWith(RobolectricTestRunner.class)
public class TTAutoRenderAdHelperTest {

    @Test
    public void rendersLoadedAdAndPassesDislikeOn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> told = new ArrayList<>();
        // A one-element array lets the anonymous listener hand back the rendered view, because the
        // locals it captures must be effectively final.
        final View[] rendered = new View[1];
        TTAutoRenderAdHelper helper = new TTAutoRenderAdHelper(activity);
        // This key is the same one renderAd is given below.
        helper.updateAds(Collections.singletonMap("feed", new StandInExpressAd(activity, "广告")));
        helper.renderAd(activity, "feed", new ExpressAdListener() {
            @Override
            public void onAdShow(View view, int type) {
                told.add("show");
            }

            @Override
            public void onAdClicked(View view, int type) {
                told.add("click");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                rendered[0] = view;
                told.add("rendered");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                told.add("fail");
            }

            @Override
            public void onDislike() {
                told.add("dislike");
            }

            @Override
            public void onAdDismiss() {
                told.add("dismiss");
            }
        });
        // The callbacks are read only after the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[rendered]", told.toString());

        ArrayList<View> close = new ArrayList<>();
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches on content description, not on shown text;
        // get(0) throws if no view matched.
        rendered[0].findViewsWithText(close, "dislike", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        close.get(0).performClick();
        assertEquals("[rendered, dislike]", told.toString());
    }
}
