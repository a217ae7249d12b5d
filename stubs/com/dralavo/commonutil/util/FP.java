// Replacement for the commonutil FP helper (not served), written from its callers.
package com.dralavo.commonutil.util;

import android.util.SparseArray;

import java.util.Collection;

public final class FP {
    private FP() {
    }

    public static boolean empty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean empty(SparseArray<?> array) {
        return array == null || array.size() == 0;
    }
}
