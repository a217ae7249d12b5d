// Replacement for the commonutil preferences helper (not served), written from its callers: the app's default SharedPreferences.
package com.dralavo.commonutil.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import tv.athena.util.RuntimeInfo;

/** Keys are strings, or string resource ids whose text is the key. */
public final class PrefUtil {
    private PrefUtil() {
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeInfo.sAppContext);
    }

    private static String key(int resId) {
        return RuntimeInfo.sAppContext.getString(resId);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static boolean getBoolean(int keyResId, boolean defValue) {
        return getBoolean(key(keyResId), defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putBoolean(int keyResId, boolean value) {
        putBoolean(key(keyResId), value);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static int getInt(int keyResId, int defValue) {
        return getInt(key(keyResId), defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putInt(int keyResId, int value) {
        putInt(key(keyResId), value);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static String getString(int keyResId, String defValue) {
        return getString(key(keyResId), defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putString(int keyResId, String value) {
        putString(key(keyResId), value);
    }
}
