// Replacement for the commonutil resource helper (not served), written from its callers.
package com.dralavo.commonutil.android;

import androidx.core.content.ContextCompat;

import tv.athena.util.RuntimeInfo;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static String getString(int resId) {
        return RuntimeInfo.sAppContext.getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(RuntimeInfo.sAppContext, resId);
    }
}
