// Replacement for the YY mobile typed preferences (not served), written from its callers.
package com.yy.mobile.util.pref;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import tv.athena.util.RuntimeInfo;

/** Settings of any simple type (boolean, int, long, float, string), in the "CompatPref" preferences. */
public final class CompatPref {
    private static final String NAME = "CompatPref";
    private static CompatPref instance;

    private CompatPref() {
    }

    public static synchronized CompatPref instance() {
        if (instance == null) {
            instance = new CompatPref();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return (context != null ? context : RuntimeInfo.sAppContext).getSharedPreferences(NAME, 0);
    }

    /** The stored value, or defValue when there is none. */
    public Object get(Context context, String key, Object defValue) {
        Map<String, ?> all = prefs(context).getAll();
        Object value = all.get(key);
        return value != null ? value : defValue;
    }

    /** Stores a Boolean, Integer, Long, Float or (as text) anything else. */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs(null).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }
}
