package com.yy.commonutil.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * App and device facts.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * An id of this device for this app: the Android id, else a random id made once and kept in the
     * app's preferences.
     */
    public static String getDeviceIdentity(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences("commonutil_device", Context.MODE_PRIVATE);
        String id = prefs.getString("device_identity", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_identity", id).apply();
        }
        return id;
    }
}
