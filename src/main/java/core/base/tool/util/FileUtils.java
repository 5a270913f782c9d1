/*
 * Reads the app's version name from the package manager, or returns an empty string if its own
 * package cannot be found.
 */
package core.base.tool.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class FileUtils {

    public static String getVersionName() {
        Context context = AppContextHolder.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
