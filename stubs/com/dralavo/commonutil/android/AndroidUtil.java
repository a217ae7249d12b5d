// Replacement for the commonutil device helper (not served), written from its callers.
package com.dralavo.commonutil.android;

import android.os.Build;

public final class AndroidUtil {
    private AndroidUtil() {
    }

    public enum PhoneType {
        XIAOMI, OPPO, VIVO, OTHER
    }

    /** The phone's maker, as far as the app tells makers apart. */
    public static PhoneType getPhoneType() {
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return PhoneType.XIAOMI;
        } else if ("oppo".equalsIgnoreCase(Build.MANUFACTURER)) {
            return PhoneType.OPPO;
        } else if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
            return PhoneType.VIVO;
        }
        return PhoneType.OTHER;
    }
}
