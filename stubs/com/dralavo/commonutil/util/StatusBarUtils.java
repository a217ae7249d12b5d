// Replacement for the commonutil status bar helper (not served), written from its callers.
package com.dralavo.commonutil.util;

import android.os.Build;

public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    /** A transparent status bar needs API 21 (Lollipop). */
    public static boolean isTransparentUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
