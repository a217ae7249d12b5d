// Replacement for the commonutil storage helper (not served), written from its callers.
package com.dralavo.commonutil.storage;

import android.os.Build;

public final class StorageUtil {
    private StorageUtil() {
    }

    /** Whether a path is a URI (has a scheme such as content:// or file://). */
    public static boolean isUri(String path) {
        return path != null && path.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");
    }

    /** Whether files are reached by path: before scoped storage (Android 10). */
    public static boolean useFilePath() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }
}
