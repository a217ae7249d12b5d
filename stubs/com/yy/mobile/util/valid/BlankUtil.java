// Replacement for the YY mobile blank check (not served), written from its callers.
package com.yy.mobile.util.valid;

import java.util.Collection;

public final class BlankUtil {
    private BlankUtil() {
    }

    /** Null, empty or only whitespace. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isBlank(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
