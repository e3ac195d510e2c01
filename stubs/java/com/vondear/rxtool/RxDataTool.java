// Stand-in for RxTool's RxDataTool (not served by any registry), written for this project:
// only the members this app calls.
package com.vondear.rxtool;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class RxDataTool {

    /** True for null, blank text, or the text "null" (after trimming). */
    public static boolean isNullString(String str) {
        if (str == null) {
            return true;
        }
        String trimmed = str.trim();
        return trimmed.length() == 0 || "null".equals(trimmed);
    }

    /** True for null, an empty CharSequence, collection or map, or an array of length 0. */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        return false;
    }
}
