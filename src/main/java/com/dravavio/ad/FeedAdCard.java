/*
 * show picks a route by the slot's source. Each route loads asynchronously, puts its view in the
 * container through place and reports through Listener. The showing counter is the shared guard:
 * show increments it and passes the new value to the route, and callbacks holding an older value,
 * or arriving after destroy, are dropped. Only one WebView is owned at a time, and releaseWeb
 * tears it down at the start of every show and in destroy. The counter and the views are touched
 * without locks, so every call belongs on the main thread.
 */
package com.dravavio.ad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.LifecycleOwner;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dravavio.ad.bytedance.TTAutoRenderAdHelper;
import com.dravavio.ad.qiwuAd.widget.QiWuExpress;
import com.kwad.components.core.webview.bridge.GiveRewardInAdvanceHandler;
import com.kwad.components.core.webview.bridge.RegisterConvertStatusListenerHandler;
import com.kwad.sdk.core.response.kwai.ResponseData;
import com.kwad.sdk.core.webview.kwai.KsWebBridge;

import java.util.Collections;
import java.util.List;

import app.account.AccountManager;
import app.account.ApiCallback;
import app.api.ApiError;
import app.api.UserFeatures;
import app.api.data.model.Notice;
import core.base.tool.util.Log2;
import lib.sdk.ads.express.ExpressAdListener;
import lib.sdk.ads.feed.AdCallbacks;

/**
 * Shows one feed ad card of a slot in a container, in place of what it held:
 * - "qiwu": the app's own notice for the position, as a QiWuExpress card;
 * - "pangle": an ad of the Pangle SDK's code id, rendered by TTAutoRenderAdHelper;
 * - "web": the ad page at the slot's url in a WebView with the Kuaishou web bridge, where the page
 *   may ask for its reward in advance ("giveRewardInAdvance", given once the page has shown) and
 *   for its convert status ("registerConvertStatusListener", told when a link in it is tapped).
 * Each show replaces the card shown before; destroy lets go of it.
 */
public class FeedAdCard {

    private static final String TAG = "FeedAdCard";

    public interface Listener {
        /** The card is in the container. */
        void onPlaced();

        /** The card has its size. */
        void onRendered();

        /** The user saw the card; url is the link it opens (may be null). */
        void onExposed(String url);

        /** The user closed the card; it has left the container. */
        void onClosed();

        void onError(ApiError error);
    }

    private final Activity activity;
    /**
     * Created on the first express ad and reused for the rest of the card's life; it is bound to
     * the activity's lifecycle.
     */
    private TTAutoRenderAdHelper expressHelper;
    private WebView webView;
    private KsWebBridge webBridge;
    /**
     * Sequence number of the latest show; each asynchronous callback compares its own copy with it
     * through stale.
     */
    private int showing;
    /**
     * Set only by destroy and never reset, so a destroyed card ignores every later show.
     */
    private boolean destroyed;

    public FeedAdCard(Activity activity) {
        this.activity = activity;
    }

    public void show(UserFeatures.Slot slot, String position, String workName, String configId,
                     ViewGroup container, ViewGroup.LayoutParams params, Listener listener) {
        if (destroyed) {
            return;
        }
        // The previous web page is released first, even when the new slot is not a web one, so a
        // page from an earlier show never stays loaded.
        releaseWeb();
        // Example: two quick shows take current values 1 and then 2; when the first load returns,
        // stale(1) is true and its result is dropped.
        final int current = ++showing;
        if ("qiwu".equals(slot.getSource())) {
            showNotice(current, position, workName, configId, container, params, listener);
        } else if ("pangle".equals(slot.getSource())) {
            showExpress(current, slot.getCodeId(), container, params, listener);
        } else if ("web".equals(slot.getSource()) && !TextUtils.isEmpty(slot.getUrl())) {
            // The web route takes no sequence number; its callbacks are guarded by comparing their
            // page with webView instead.
            showWeb(slot.getUrl(), container, params, listener);
        } else {
            listener.onError(new ApiError("unknown ad source " + slot.getSource(), "NO_SOURCE", TAG, null));
        }
    }

    /**
     * True once this card is destroyed, or once a newer show has started after the one that gave
     * out this value.
     */
    private boolean stale(int shown) {
        return destroyed || shown != showing;
    }

    private void place(ViewGroup container, View card, ViewGroup.LayoutParams params) {
        // Clears every child of the container, not only an earlier card, so anything else placed
        // there is lost too.
        container.removeAllViews();
        if (params != null) {
            container.addView(card, params);
        } else {
            container.addView(card);
        }
    }

    private void showNotice(final int shown, String position, String workName, final String configId,
                            final ViewGroup container, final ViewGroup.LayoutParams params, final Listener listener) {
        AccountManager.getInstance().fetchAdNotice("/ad/notice", position, workName, configId, new ApiCallback<Notice>() {
            @Override
            public void onSuccess(final Notice notice) {
                if (stale(shown)) {
                    return;
                }
                // A notice is no fill only when title, description and image are all empty; any
                // one of them is enough to show the card.
                if (notice == null || (TextUtils.isEmpty(notice.getTitle()) && TextUtils.isEmpty(notice.getDescription())
                        && TextUtils.isEmpty(notice.getImageUrl()))) {
                    listener.onError(new ApiError("no fill", "NO_FILL", TAG, null));
                    return;
                }
                QiWuExpress card = new QiWuExpress(activity);
                // The card goes into the container before binding, and onPlaced is reported only
                // after bindAd returns.
                place(container, card, params);
                card.bindAd(activity, notice, new AdCallbacks.Listener() {
                    @Override
                    public void onRenderSuccess(View view, int width, int height) {
                        listener.onRendered();
                    }

                    @Override
                    public void onADExposure() {
                        listener.onExposed(notice.getUrl());
                    }

                    @Override
                    public void onADClicked() {
                        // A click is only logged; the listener hears nothing of it.
                        Log2.log(TAG, "clicked " + configId);
                    }
                });
                listener.onPlaced();
            }

            @Override
            public void onError(ApiError error) {
                // Errors from a superseded or destroyed show are dropped silently.
                if (!stale(shown)) {
                    listener.onError(error);
                }
            }
        });
    }

    private void showExpress(final int shown, final String codeId, final ViewGroup container,
                             final ViewGroup.LayoutParams params, final Listener listener) {
        // TTAutoRenderAdHelper needs a LifecycleOwner, so a plain Activity fails here before any
        // request is made.
        if (!(activity instanceof LifecycleOwner)) {
            listener.onError(new ApiError("express ads need a lifecycle page", "NO_LIFECYCLE", TAG, null));
            return;
        }
        // Asks for exactly one ad of the code id.
        TTAdNative.loadNativeExpressAd(codeId, 1, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (!stale(shown)) {
                    listener.onError(new ApiError(message, String.valueOf(code), TAG, null));
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad is used, since exactly one was asked for.
                final TTNativeExpressAd ad = ads.get(0);
                if (stale(shown)) {
                    // A load belonging to a superseded or destroyed show is destroyed at once so
                    // that the ad is let go.
                    ad.destroy();
                    return;
                }
                // One helper serves every express show of this card, and updateAds leaves it
                // holding only this ad.
                if (expressHelper == null) {
                    expressHelper = new TTAutoRenderAdHelper((LifecycleOwner) activity);
                }
                expressHelper.updateAds(Collections.singletonMap(codeId, ad));
                expressHelper.renderAd(activity, codeId, new ExpressAdListener() {
                    @Override
                    public void onAdShow(View view, int type) {
                        listener.onExposed(null);
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        Log2.log(TAG, "clicked " + codeId);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The ad view enters the container only once it has rendered, so on this
                        // route onPlaced and onRendered arrive together, unlike the notice route.
                        place(container, view, params);
                        listener.onPlaced();
                        listener.onRendered();
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        listener.onError(new ApiError(msg, String.valueOf(code), TAG, null));
                    }

                    @Override
                    public void onDislike() {
                        // Dislike and dismiss close the card the same way.
                        close(container, ad, listener);
                    }

                    @Override
                    public void onAdDismiss() {
                        close(container, ad, listener);
                    }
                });
            }
        });
    }

    private void close(ViewGroup container, TTNativeExpressAd ad, Listener listener) {
        // The view is removed only when the ad still has one; onClosed is reported either way.
        if (ad.getExpressAdView() != null) {
            container.removeView(ad.getExpressAdView());
        }
        listener.onClosed();
    }

    private void showWeb(final String url, ViewGroup container, ViewGroup.LayoutParams params, final Listener listener) {
        // Each show gets a fresh WebView and bridge, and releaseWeb destroys both when the next
        // show or destroy comes.
        final WebView page = new WebView(activity);
        final KsWebBridge bridge = new KsWebBridge(page);
        final GiveRewardInAdvanceHandler reward = new GiveRewardInAdvanceHandler();
        final RegisterConvertStatusListenerHandler convert = new RegisterConvertStatusListenerHandler();
        bridge.registerHandler(reward);
        bridge.registerHandler(convert);
        page.setWebViewClient(new WebViewClient() {
            // Per-page flag that lets the reward and the exposure fire once, even when
            // onPageFinished runs several times for the same page.
            private boolean exposed;

            @Override
            public void onPageFinished(WebView view, String finished) {
                // page differs from webView once a newer show or destroy has released this page,
                // so a late finish is ignored.
                if (exposed || page != webView) {
                    return;
                }
                exposed = true;
                // The reward is dispatched as soon as the page has first finished loading, before
                // onRendered and onExposed are reported.
                reward.dispatchReward(new ResponseData(ResponseData.OK, "{\"rewarded\":true}"));
                listener.onRendered();
                listener.onExposed(url);
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                try {
                    // Every link the page tries to open goes to another app through ACTION_VIEW;
                    // the WebView itself never navigates away.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    // The convert status is sent only after the intent has started; when no app
                    // opens the link, it is logged and nothing is sent.
                    convert.dispatchConvertStatus(new ResponseData(ResponseData.OK, "{\"status\":\"clicked\"}"));
                } catch (ActivityNotFoundException e) {
                    Log2.log(TAG, "no app opens " + link);
                }
                // Returning true keeps the WebView on its page in both cases.
                return true;
            }
        });
        // Stored before loadUrl, so the comparison in onPageFinished already matches this page.
        webView = page;
        webBridge = bridge;
        // Without params, the page fills the width and wraps its height.
        place(container, page, params != null ? params
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // onPlaced comes before loading starts; onRendered and onExposed follow later from
        // onPageFinished.
        listener.onPlaced();
        page.loadUrl(url);
    }

    private void releaseWeb() {
        if (webView != null) {
            // The order is: bridge destroyed, view detached, view destroyed. Nulling both fields
            // afterwards makes any later onPageFinished see page != webView.
            webBridge.destroy();
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
            webBridge = null;
        }
    }

    public void destroy() {
        // Set first, so that callbacks still pending see the card as stale.
        destroyed = true;
        releaseWeb();
        if (expressHelper != null) {
            // The express helper is emptied rather than dropped, since it stays bound to the
            // activity's lifecycle.
            expressHelper.updateAds(Collections.<String, TTNativeExpressAd>emptyMap());
        }
    }
}
