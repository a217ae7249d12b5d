// Replacement for the tv.athena device helper (not served), written from its callers.
package tv.athena.util;

import android.os.Build;

import java.util.Locale;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static final class DeviceInfo {
        private DeviceInfo() {
        }

        public static String getModel() {
            return Build.MODEL;
        }
    }
}
