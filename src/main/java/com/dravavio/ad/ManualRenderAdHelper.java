/*
 * Keeps the page's stories in a map by ad id, filled by setAds and cleared on destroy, and bindAd
 * looks each one up when its views are bound. Clicks are recorded every time. Exposure is recorded
 * at most once per ad id for the helper's whole life, through the exposed set. The maps are not
 * locked, so calls belong on the main thread.
 */
package com.dravavio.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleOwner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.manager.ActionRecorder;
import app.sdk.ad.Story;
import app.sdk.util.image.ImageLoader;

/**
 * Binds the story-list ads the page drew itself to their views: pictures, taps, exposure. It
 * holds the ads StoryRepository loaded for the page until the page is destroyed.
 */
public class ManualRenderAdHelper extends BaseAdHelper {

    /**
     * Maps ad id to story; a later story with the same id replaces an earlier one.
     */
    private final Map<String, Story> ads = new HashMap<>();
    /**
     * Ad ids already recorded as exposed. The set is never cleared, so a new setAds does not count
     * them again.
     */
    private final Set<String> exposed = new HashSet<>();

    public ManualRenderAdHelper(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }

    public void setAds(List<Story> stories) {
        // setAds replaces every story instead of adding to the ones held.
        ads.clear();
        for (Story story : stories) {
            ads.put(story.getAdId(), story);
        }
    }

    /**
     * Binds ad adId: its pictures go into imageViews in order, a tap on any of clickableViews
     * opens its link, and its first time on screen in container is recorded as its exposure.
     */
    public void bindAd(final Context context, final String adId, ViewGroup container, List<View> clickableViews,
                  List<ImageView> imageViews) {
        final Story story = ads.get(adId);
        // An unknown ad id binds nothing and leaves the views as they were.
        if (story == null) {
            return;
        }
        List<String> urls = story.getImageUrls();
        for (int i = 0; i < imageViews.size(); i++) {
            // Example: three image views and two urls load the third view with a null url and the
            // pic_story_default placeholder.
            String url = urls != null && i < urls.size() ? urls.get(i) : null;
            ImageLoader.loadWithPlaceholder(context, url, R.mipmap.pic_story_default, imageViews.get(i));
        }
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is recorded even when the story has no link.
                ActionRecorder.recordWithDetail("story_ad_click", adId);
                if (TextUtils.isEmpty(story.getUrl())) {
                    return;
                }
                try {
                    // NEW_TASK lets a context that is not an activity start the viewer.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(story.getUrl()))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    // When no app opens the link, the failure is recorded instead of being thrown.
                    ActionRecorder.recordWithDetail("story_ad_no_browser", story.getUrl());
                }
            }
        };
        for (View view : clickableViews) {
            view.setOnClickListener(open);
        }
        // Posted to run after the container's pending work, by which time the page may be
        // destroyed; that is why ads is checked again.
        container.post(new Runnable() {
            @Override
            public void run() {
                // exposed.add returns true only the first time for an id, so each ad is recorded
                // once.
                if (ads.containsKey(adId) && exposed.add(adId)) {
                    ActionRecorder.recordWithDetail("story_ad_exposure", adId);
                }
            }
        });
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // Clearing ads makes exposure posts that are still pending record nothing.
        ads.clear();
    }
}
