/*
 * Stand-in for Pangle's (com.bytedance.sdk.openadsdk) express ad: a loaded ad that renders its own
 * view and reports show, click, render and dismiss to its interaction listener.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

public interface TTNativeExpressAd {

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);

        void onAdDismiss();
    }

    DislikeInfo getDislikeInfo();

    void setDislikeDialog(TTDislikeDialogAbstract dialog);

    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

    void setExpressInteractionListener(AdInteractionListener listener);

    void render();

    View getExpressAdView();

    int getInteractionType();

    void destroy();
}
