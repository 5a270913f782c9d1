package app.upgrade.core;

import core.base.tool.util.Log2;
import core.sdk.voice.AnalyticsTracker;

/**
 * Logs what the reader does with a story. Starting and restarting a story also go to the
 * dialogue engine, spoken: saying the story's name opens it from the start.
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
        AnalyticsTracker.getInstance().sendText(message);
    }

    public static void restartStory() {
        String story = AnalyticsTracker.getInstance().getStoryName();
        Log2.log(TAG, "restart story " + story);
        if (story != null) {
            AnalyticsTracker.getInstance().sendText(story);
        }
    }

    public static void reportProblem() {
        Log2.log(TAG, "problem reported in " + AnalyticsTracker.getInstance().getStoryName());
    }
}
