/*
 * Looks up strings, drawables and colors by resource id through the context from AppContextHolder,
 * so callers need no Context of their own.
 */
package core.base.tool.util;

import android.graphics.drawable.Drawable;

public class ResUtils {

    public static String getString(int id) {
        return AppContextHolder.getContext().getString(id);
    }

    public static Drawable getDrawable(int id) {
        return AppContextHolder.getContext().getDrawable(id);
    }

    public static int getColor(int id) {
        return AppContextHolder.getContext().getColor(id);
    }
}
