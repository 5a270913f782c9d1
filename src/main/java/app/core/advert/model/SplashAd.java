/*
 * Wraps one express ad for the launch screen. Callers call showIn first, then show, which
 * registers the ad's callbacks and starts rendering. On render success the ad view goes into the
 * container and a timer starts. close is the single exit for time-up, dismiss, dislike and skip,
 * and the closed flag makes it run at most once. A missing container or a render failure reports
 * onError and marks closed without onClose.
 */
package app.core.advert.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import app.api.ApiError;
import core.base.tool.util.Log2;
import core.base.tool.util.ThreadUtils;

/**
 * A loaded launch splash ad. showIn gives it its container; show renders it there, reports it
 * shown once on screen, and closes it when its seconds are up, when the ad is dismissed or
 * disliked, or when the skip view is tapped; a render failure is reported as an error.
 */
public class SplashAd {

    public interface Listener {
        void onShown(Object extra);

        void onClose();

        void onError(Object extra, ApiError err);
    }

    private static final int DEFAULT_SECONDS = 5;

    private final TTNativeExpressAd ad;
    private final int seconds;
    private ViewGroup container;
    private View skipView;
    private ViewGroup.LayoutParams params;
    private Listener listener;
    /**
     * Set by close and by both error paths; once it is true, later close calls do nothing, so
     * onClose fires at most once.
     */
    private boolean closed;

    private final Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    public SplashAd(TTNativeExpressAd ad, int seconds) {
        this.ad = ad;
        // A zero or negative count falls back to 5 seconds.
        this.seconds = seconds > 0 ? seconds : DEFAULT_SECONDS;
    }

    /**
     * skipView (optional) closes the ad when tapped; params (optional) place it in the container,
     * which it fills by default.
     */
    public void showIn(ViewGroup container, View skipView, ViewGroup.LayoutParams params) {
        this.container = container;
        this.skipView = skipView;
        this.params = params;
    }

    /**
     * extra is handed back to the listener.
     */
    public void show(Activity activity, final Object extra, final Listener listener) {
        this.listener = listener;
        // Without a container the view has nowhere to go, so the ad is never rendered.
        if (container == null) {
            closed = true;
            listener.onError(extra, new ApiError("splash has no container", "NO_CONTAINER", "splash", null));
            return;
        }
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log2.log("SplashAd", "clicked");
            }

            @Override
            public void onAdShow(View view, int type) {
                listener.onShown(extra);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // Marking closed before destroy makes any later close a no-op. The listener
                // therefore never receives both onError and onClose.
                closed = true;
                ad.destroy();
                listener.onError(extra, new ApiError(msg, String.valueOf(code), "splash", null));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                container.removeAllViews();
                container.addView(view, params != null ? params
                        : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (skipView != null) {
                    skipView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            close();
                        }
                    });
                }
                // The timer starts only after render success, so the seconds count from when the
                // ad is placed. For example, seconds 3 posts timeUp after 3000 ms.
                ThreadUtils.runOnUiThreadDelayed(timeUp, seconds * 1000L);
            }

            @Override
            public void onAdDismiss() {
                close();
            }
        });
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                close();
            }

            @Override
            public void onCancel() {
            }
        });
        // The outcome arrives through onRenderSuccess or onRenderFail, set above.
        ad.render();
    }

    public boolean isClosed() {
        return closed;
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        // Drops the pending time-up so it cannot run after a skip, dismissal or dislike.
        ThreadUtils.getMainHandler().removeCallbacks(timeUp);
        // The ad view is taken out of the container before the ad is destroyed.
        if (ad.getExpressAdView() != null) {
            container.removeView(ad.getExpressAdView());
        }
        ad.destroy();
        listener.onClose();
    }
}
