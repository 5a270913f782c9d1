/*
 * Stand-in for Pangle's ad loader. There is no ad network behind it: each code id has an
 * inventory that starts empty, so a load answers "no fill" unless ads were supplied for that
 * code id (only a test supplies them). A load hands out and removes up to the asked number.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TTAdNative {

    public static final int NO_FILL = 20001;

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    private static final Map<String, LinkedList<TTNativeExpressAd>> INVENTORY = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static synchronized void supply(String codeId, TTNativeExpressAd ad) {
        LinkedList<TTNativeExpressAd> ads = INVENTORY.get(codeId);
        if (ads == null) {
            ads = new LinkedList<>();
            INVENTORY.put(codeId, ads);
        }
        ads.add(ad);
    }

    /**
     * Answers on the main thread, like the SDK.
     */
    public static void loadNativeExpressAd(String codeId, int count, final NativeExpressAdListener listener) {
        final List<TTNativeExpressAd> loaded = new ArrayList<>();
        synchronized (TTAdNative.class) {
            LinkedList<TTNativeExpressAd> ads = INVENTORY.get(codeId);
            while (ads != null && !ads.isEmpty() && loaded.size() < count) {
                loaded.add(ads.removeFirst());
            }
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (loaded.isEmpty()) {
                    listener.onError(NO_FILL, "no fill");
                } else {
                    listener.onNativeExpressAdLoad(loaded);
                }
            }
        });
    }
}
