/*
 * Small list helpers: a modifiable copy of an array, and a lookup for the first match by
 * predicate.
 */
package core.base.tool.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListUtils {

    public interface Predicate<T> {
        boolean test(T item);
    }

    /**
     * A modifiable list holding the given items.
     */
    public static <T> List<T> asList(T[] items) {
        // The result is copied into an ArrayList because Arrays.asList alone has a fixed size.
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * The first item that passes, or null.
     */
    public static <T> T filter(List<T> list, Predicate<T> predicate) {
        // A null list gives null, the same result as finding no match.
        if (list == null) {
            return null;
        }
        for (T item : list) {
            if (predicate.test(item)) {
                return item;
            }
        }
        return null;
    }
}
