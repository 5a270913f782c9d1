/*
 * Singleton that records the app's own events through ActionRecorder. trackAgreement reads the
 * installed version name from the package manager and records it as the detail of an "agreement"
 * action.
 */
package app.analytics;

import android.content.Context;
import android.content.pm.PackageManager;

import app.manager.ActionRecorder;

/**
 * The app's own analytics events, reported through ActionRecorder.
 */
public class Analytics {

    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    /**
     * Records that the user accepted the agreements, with the app version they accepted.
     */
    public void trackAgreement(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the event is still recorded, with an empty version.
            version = "";
        }
        ActionRecorder.recordWithDetail("agreement", version);
    }
}
