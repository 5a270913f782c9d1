/*
 * Static hooks for story reading events. Most only write a Log2 line. startStory also passes its
 * message to AnalyticsTracker.sendText, and reportProblem also opens UserFeedBackActivity.
 */
package app.upgrade.core;

import com.renberia.app.module.user.activity.UserFeedBackActivity;

import core.base.tool.util.ActivityUtils;
import core.base.tool.util.Log2;
import core.sdk.voice.AnalyticsTracker;

/**
 * Logs what the reader does with a story. Starting a story also says its name to the dialogue
 * engine (which opens it from the start), and reporting a problem opens the feedback screen.
 */
public class BookEventLogger {

    private static final String TAG = "BookEvent";

    public static void logLoadNextPage() {
        Log2.log(TAG, "load next page");
    }

    public static void onCountDownFinish() {
        Log2.log(TAG, "chat count-down finished");
    }

    public static void startStory(String message) {
        Log2.log(TAG, "start story " + message);
        // The same string is logged and then sent, so the log shows exactly what was sent.
        AnalyticsTracker.getInstance().sendText(message);
    }

    public static void restartStory() {
        Log2.log(TAG, "restart story");
    }

    public static void reportProblem() {
        Log2.log(TAG, "problem reported");
        // The feedback screen is opened with no extras.
        ActivityUtils.startActivity(UserFeedBackActivity.class);
    }
}
