// Replacement for the commonutil security-center helper (not served), written from its callers.
package com.dralavo.commonutil.system;

import android.content.Context;

import com.dralavo.commonutil.permission.XiaomiPermissionUtil;

public final class SafeCenterUtil {
    private SafeCenterUtil() {
    }

    /** Opens the place where the user grants the app's special permissions. */
    public static void openSafeCenter(Context context) {
        XiaomiPermissionUtil.openPermissionSettings(context);
    }
}
