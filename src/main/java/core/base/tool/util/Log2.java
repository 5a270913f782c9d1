/*
 * Writes debug and info logs under a fixed tag or a given one, and can also show a message as a
 * toast.
 */
package core.base.tool.util;

import android.util.Log;

import com.dravavio.tool.utils.ToastUtils;

public class Log2 {

    private static final String TAG = "App";

    /**
     * Logs where it was called from.
     */
    public static void log() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Index 0 is this method itself and index 1 is its caller, so the log shows where log()
        // was called.
        log(trace.length > 1 ? trace[1].toString() : "");
    }

    public static void log(String message) {
        // String.valueOf turns a null message into "null" instead of failing.
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /**
     * Logs the message and shows it as a toast.
     */
    public static void toast(String message) {
        info(message);
        ToastUtils.show(message);
    }
}
