// Replacement for the YY mobile collections helper (not served), written from its callers.
package com.yy.mobile.util;

import java.util.Collection;

public final class CollectionsHelper {
    private CollectionsHelper() {
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
