/*
 * Reads the application context's display metrics on every call instead of caching them, so each
 * call sees the current values.
 */
package com.dravavio.tool.utils;

import android.util.DisplayMetrics;

import core.base.tool.util.AppContextHolder;

public class ScreenUtils {

    private static DisplayMetrics metrics() {
        return AppContextHolder.getContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    /**
     * The screen height in pixels.
     */
    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * The screen density in dots per inch.
     */
    public static int getScreenDensityDpi() {
        return metrics().densityDpi;
    }

    public static int dp2px(int dp) {
        // Example: 16dp at density 2.75 gives 44px; rounding picks the nearest pixel instead of
        // truncating.
        return Math.round(dp * metrics().density);
    }
}
