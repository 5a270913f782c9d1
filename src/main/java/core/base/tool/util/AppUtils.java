/*
 * Exits by finishing every tracked activity; the process itself is left running.
 */
package core.base.tool.util;

public class AppUtils {

    /**
     * Closes every activity of the app.
     */
    public static void exitApp() {
        ActivityUtils.finishAll();
    }
}
