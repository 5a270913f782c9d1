package app.upgrade.core;

import core.base.tool.util.Log2;
import core.sdk.voice.AnalyticsTracker;

/**
 * Logs what the reader does with a story. Starting a story also says its name to the dialogue
 * engine (which opens it from the start), and restarting says the name of the story last started
 * that way again.
 */
public class BookEventLogger {

    private static final String TAG = "BookEvent";

    private static String story;

    public static void logLoadNextPage() {
        Log2.log(TAG, "load next page");
    }

    public static void onCountDownFinish() {
        Log2.log(TAG, "chat count-down finished");
    }

    public static void startStory(String message) {
        Log2.log(TAG, "start story " + message);
        story = message;
        AnalyticsTracker.getInstance().sendText(message);
    }

    public static void restartStory() {
        Log2.log(TAG, "restart story " + story);
        if (story != null) {
            AnalyticsTracker.getInstance().sendText(story);
        }
    }

    public static void reportProblem() {
        Log2.log(TAG, "problem reported in " + story);
    }
}
