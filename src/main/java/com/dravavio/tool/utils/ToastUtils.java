/*
 * Posts each toast to the main thread with the application context, so any thread may call it and
 * no activity is held.
 */
package com.dravavio.tool.utils;

import android.widget.Toast;

import core.base.tool.util.AppContextHolder;
import core.base.tool.util.ThreadUtils;

public class ToastUtils {

    public static void show(final String message) {
        ThreadUtils.runOnUiThread(() -> Toast.makeText(AppContextHolder.getContext(), message, Toast.LENGTH_SHORT).show());
    }

    /**
     * Shows the message for the long duration.
     */
    public static void showLong(final String message) {
        ThreadUtils.runOnUiThread(() -> Toast.makeText(AppContextHolder.getContext(), message, Toast.LENGTH_LONG).show());
    }
}
