/*
 * Keeps one boolean per action name in the private "reported_actions" preferences file, read and
 * written through a single shared instance.
 */
package base.core.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import core.base.tool.util.AppContextHolder;

/**
 * Which workflow actions have been reported, kept across app starts.
 */
public class ActionStore {

    private static final ActionStore INSTANCE = new ActionStore();

    public static ActionStore getInstance() {
        return INSTANCE;
    }

    /**
     * Looks the preferences up on every call instead of caching them, so it works only once
     * AppContextHolder has a context.
     */
    private SharedPreferences preferences() {
        return AppContextHolder.getContext().getSharedPreferences("reported_actions", Context.MODE_PRIVATE);
    }

    public boolean isReported(String action) {
        return preferences().getBoolean(action, false);
    }

    public void markReported(String action, boolean reported) {
        // apply writes to disk in the background. An action never marked reads as false.
        preferences().edit().putBoolean(action, reported).apply();
    }
}
