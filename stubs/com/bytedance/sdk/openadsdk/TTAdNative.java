/*
 * Stand-in for Pangle's ad loader. There is no ad network behind it: every load is filled with
 * the asked number of plain StandInExpressAd cards, titled so a reader sees they are ads.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import core.base.tool.util.AppContextHolder;

public class TTAdNative {

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Answers on the main thread, like the SDK.
     */
    public static void loadNativeExpressAd(String codeId, final int count, final NativeExpressAdListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                List<TTNativeExpressAd> loaded = new ArrayList<>();
                // codeId is ignored and onError never called here, unlike Pangle's SDK, which
                // requests the slot's ads and can fail.
                while (loaded.size() < count) {
                    loaded.add(new StandInExpressAd(AppContextHolder.getContext(), "广告 · 示例广告"));
                }
                listener.onNativeExpressAdLoad(loaded);
            }
        });
    }
}
