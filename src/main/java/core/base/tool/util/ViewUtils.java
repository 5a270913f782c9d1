/*
 * Collects, by recursion, the views of a given type anywhere under a ViewGroup.
 */
package core.base.tool.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

    /**
     * Every descendant of the group that is of the given type, depth first.
     */
    public static <T> List<T> findChildrenOfType(ViewGroup group, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                result.add(type.cast(child));
            }
            if (child instanceof ViewGroup) {
                // A matching ViewGroup is both kept and searched, and each child comes before its
                // own descendants. Children A (holding B) and C, all matching, give [A, B, C]; the
                // group itself is never included.
                result.addAll(findChildrenOfType((ViewGroup) child, type));
            }
        }
        return result;
    }
}
