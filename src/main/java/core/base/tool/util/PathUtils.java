/*
 * Gives the absolute path of the app's internal files folder.
 */
package core.base.tool.util;

public class PathUtils {

    /**
     * The app's own files folder.
     */
    public static String getRootPath() {
        return AppContextHolder.getContext().getFilesDir().getAbsolutePath();
    }
}
