// Replacement for the YY mobile FP helper (not served), written from its callers.
package com.yy.mobile.util;

import android.util.SparseArray;

import java.util.Collection;
import java.util.Map;

/** Whether a value is null or holds nothing. */
public final class FP {
    private FP() {
    }

    public static boolean empty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean empty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean empty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean empty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean empty(SparseArray<?> array) {
        return array == null || array.size() == 0;
    }
}
