/*
 * Keeps a static list of activities ordered by most recent creation or resume, fed by lifecycle
 * callbacks that AppContextHolder.init registers. The last entry that is not finishing counts as
 * the top. Context lookup, starting and finishing all read that list. When no live activity exists
 * they fall back to the application context.
 */
package core.base.tool.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Keeps the stack of live activities and starts new ones from the top one.
 */
public class ActivityUtils {

    /**
     * The oldest entries are first and the most recently created or resumed are last; destroyed
     * activities are removed.
     */
    private static final LinkedList<Activity> STACK = new LinkedList<>();

    static void register(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Removing before adding keeps each activity in the list once and moves it to the
                // end.
                STACK.remove(activity);
                STACK.addLast(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                STACK.remove(activity);
                STACK.addLast(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                STACK.remove(activity);
            }
        });
    }

    public static Activity getTopActivity() {
        // The walk starts from the end and skips activities that are finishing, so a closing
        // screen is not used as the top.
        for (int i = STACK.size() - 1; i >= 0; i--) {
            Activity activity = STACK.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * The top activity, or the application context when no activity is alive.
     */
    public static Context getContext() {
        Activity top = getTopActivity();
        return top != null ? top : AppContextHolder.getContext();
    }

    public static void startActivity(Intent intent) {
        Context context = getContext();
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(getContext(), clazz));
    }

    public static void startActivity(Bundle extras, Class<? extends Activity> clazz) {
        Intent intent = new Intent(getContext(), clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public static void finishActivity(Class<? extends Activity> clazz) {
        // The loop runs over a copy so that changes to STACK during finishing cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<>(STACK)) {
            // Only an exact class match is finished; subclasses of clazz are left open.
            if (activity.getClass().equals(clazz)) {
                activity.finish();
            }
        }
    }

    public static void finishAll() {
        for (Activity activity : new ArrayList<>(STACK)) {
            activity.finish();
        }
    }
}
