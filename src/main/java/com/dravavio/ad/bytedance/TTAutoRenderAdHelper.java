/*
 * Keeps loaded TTNativeExpressAd objects keyed by code ID and renders them on request. updateAds
 * replaces the whole set and destroys the ads held before. renderAd looks up one ad, forwards its
 * interaction callbacks to the caller's ExpressAdListener, attaches a dislike handler and starts
 * rendering, so the render outcome reaches the caller through the listener. Ads must be supplied
 * through updateAds before renderAd can find them, and onDestroy destroys every ad still held.
 */
package com.dravavio.ad.bytedance;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dravavio.ad.BaseAdHelper;

import lib.sdk.ads.express.DislikeDialog;
import lib.sdk.ads.express.ExpressAdListener;
import core.base.tool.util.Log2;

import java.util.HashMap;
import java.util.Map;

/**
 * 按代码位缓存已加载的{TTNativeExpressAd}，负责渲染、事件回调及dislike处理
 */
public class TTAutoRenderAdHelper extends BaseAdHelper {
    /**
     * Holds one ad per code ID. When putAll adds an entry whose code ID already exists, the new ad
     * replaces the old one.
     */
    private Map<String, TTNativeExpressAd> expressAds = new HashMap<>();

    public TTAutoRenderAdHelper(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }

    /**
     * isExpress picks one of two dislike mechanisms. One attaches a DislikeDialog built from the
     * ad's filter words; the other registers a callback that needs an Activity, and the cast
     * throws ClassCastException for any other Context. Both paths end in listener.onDislike when a
     * reason is selected.
     */
    private void setupDislike(Context context, TTNativeExpressAd ad, boolean isExpress, final ExpressAdListener listener) {
        if (isExpress) {
            /**
             * 使用模板渲染
             */
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            // With no filter words there is nothing to offer, so no dialog is attached and this
            // path never calls onDislike.
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(context, dislikeInfo);
            dislikeDialog.setFilterWordListener(new DislikeDialog.FilterWordListener() {
                @Override
                public void onSelected(FilterWord filterWord) {
                    listener.onDislike();
                }
            });
            dislikeDialog.setPersonalizationListener(new DislikeDialog.PersonalizationListener() {
                @Override
                public void onPromptSelected(PersonalizationPrompt personalizationPrompt) {

                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用自渲染
        ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                listener.onDislike();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 渲染指定代码位已加载的广告，各种事件通过listener回调
     *
     * @param context  广告将要插入到的上下文
     * @param codeId   广告的代码位
     * @param listener 广告事件回调
     */
    public void renderAd(Context context, String codeId, final ExpressAdListener listener) {
        // An unknown code ID is skipped without any callback, so the caller gets neither success
        // nor failure.
        if (expressAds.containsKey(codeId)) {
            Log2.log("开始渲染");
            TTNativeExpressAd ad = expressAds.get(codeId);
            ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    listener.onAdClicked(view, type);
                }

                @Override
                public void onAdShow(View view, int type) {
                    Log2.log("广告展示  ");
                    listener.onAdShow(view, type);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    Log2.log("渲染失败  " + msg);

                    listener.onRenderFail(view, msg, code);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    Log2.log("渲染c成功  ");
                    listener.onRenderSuccess(view, width, height);
                }

                @Override
                public void onAdDismiss() {
                    listener.onAdDismiss();
                }
            });
            // This call passes false, so it always takes the callback path, which needs context to
            // be an Activity.
            setupDislike(context, ad, false, listener);
            // Rendering starts only after the listener is attached, so onRenderSuccess or
            // onRenderFail is always delivered to it.
            ad.render();
            if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            }

        }

    }

    public void updateAds(Map<String, TTNativeExpressAd> activityAds) {
        // The old ads are destroyed before clear, because afterwards the helper no longer holds
        // them. putAll copies the entries, so later changes to activityAds do not reach this map.
        for (TTNativeExpressAd ad : expressAds.values()) {
            ad.destroy();
        }
        expressAds.clear();
        expressAds.putAll(activityAds);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        for (TTNativeExpressAd ad : expressAds.values()) {
            ad.destroy();
        }
    }

    @Override
    public void onPause() {

    }
}
