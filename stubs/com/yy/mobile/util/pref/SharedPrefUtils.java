// Replacement for the YY mobile preferences helper (not served), written from its callers: keys are string resource ids.
package com.yy.mobile.util.pref;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import tv.athena.util.RuntimeInfo;

/** The app's default preferences; each key is the text of a string resource. */
public final class SharedPrefUtils {
    private SharedPrefUtils() {
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeInfo.sAppContext);
    }

    private static String key(int keyResId) {
        return RuntimeInfo.sAppContext.getString(keyResId);
    }

    public static void put(int keyResId, int value) {
        prefs().edit().putInt(key(keyResId), value).apply();
    }

    public static void put(int keyResId, String value) {
        prefs().edit().putString(key(keyResId), value).apply();
    }

    public static int getInt(int keyResId, int defValue) {
        return prefs().getInt(key(keyResId), defValue);
    }

    public static String getString(int keyResId, String defValue) {
        return prefs().getString(key(keyResId), defValue);
    }
}
