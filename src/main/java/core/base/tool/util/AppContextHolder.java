/*
 * Keeps the Application for static lookups, and its init also starts activity tracking. getContext
 * returns null until init has run.
 */
package core.base.tool.util;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context; App sets it first thing at start.
 */
public class AppContextHolder {

    private static Application application;

    public static void init(Application app) {
        application = app;
        ActivityUtils.register(app);
    }

    public static Context getContext() {
        return application;
    }
}
