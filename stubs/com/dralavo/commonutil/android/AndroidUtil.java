// Replacement for the commonutil device helper (not served), written from its callers.
package com.dralavo.commonutil.android;

import android.os.Build;

public final class AndroidUtil {
    private AndroidUtil() {
    }

    public enum PhoneType {
        XIAOMI, OTHER
    }

    /** The phone's maker, as far as the app tells makers apart. */
    public static PhoneType getPhoneType() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) ? PhoneType.XIAOMI : PhoneType.OTHER;
    }
}
