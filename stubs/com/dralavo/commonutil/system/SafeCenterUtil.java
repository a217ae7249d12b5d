// Replacement for the commonutil security-center helper (not served), written from its callers.
package com.dralavo.commonutil.system;

import android.content.Context;

import com.dralavo.commonutil.permission.XiaomiPermissionUtil;

public final class SafeCenterUtil {
    private SafeCenterUtil() {
    }

    /** Opens the place where the user grants the app's special permissions; true when it opened. */
    public static boolean openSafeCenter(Context context) {
        try {
            XiaomiPermissionUtil.openPermissionSettings(context);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
