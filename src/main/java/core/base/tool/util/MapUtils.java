/*
 * Map helpers: build a string map from pairs, and check that every Boolean value matches one
 * value.
 */
package core.base.tool.util;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class MapUtils {

    @SafeVarargs
    public static Map<String, String> mapOf(Pair<String, String>... pairs) {
        Map<String, String> map = new HashMap<>();
        for (Pair<String, String> pair : pairs) {
            // When a key repeats, the later pair wins.
            map.put(pair.first, pair.second);
        }
        return map;
    }

    /**
     * True when every value equals the given one (an empty map counts as true).
     */
    public static boolean allValuesEqual(Map<String, Boolean> map, boolean value) {
        for (Boolean item : map.values()) {
            // A null value counts as a mismatch; otherwise the value is unboxed and compared.
            if (item == null || item != value) {
                return false;
            }
        }
        return true;
    }
}
