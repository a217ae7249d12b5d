// Replacement for the YY mobile common preferences (not served), written from its callers.
package com.yy.mobile.util.pref;

import android.content.SharedPreferences;

import tv.athena.util.RuntimeInfo;

/** The app's common settings, in the "CommonPref" preferences. */
public final class CommonPref {
    private static CommonPref instance;
    private final SharedPreferences prefs;

    private CommonPref(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static synchronized CommonPref instance() {
        if (instance == null) {
            instance = new CommonPref(RuntimeInfo.sAppContext.getSharedPreferences("CommonPref", 0));
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
