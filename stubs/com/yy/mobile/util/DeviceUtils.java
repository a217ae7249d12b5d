// Replacement for the YY mobile device helper (not served), written from its callers.
package com.yy.mobile.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** Apps may not read the IMEI (Android 10 on): always "". */
    public static String getIMEI(Context context) {
        return "";
    }

    /** The device's ANDROID_ID. */
    public static String getUUID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
