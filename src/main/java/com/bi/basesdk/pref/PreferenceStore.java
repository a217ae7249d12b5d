/*
 * Gives one lazily created, process-wide store over the "basesdk_preferences" file, with boolean
 * reads and writes.
 */
package com.bi.basesdk.pref;

import android.content.Context;
import android.content.SharedPreferences;

import tv.athena.util.RuntimeInfo;

/**
 * The app's general preferences.
 */
public final class PreferenceStore {

    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully built
     * store.
     */
    private static volatile PreferenceStore instance;

    private final SharedPreferences prefs;

    private PreferenceStore(Context context) {
        prefs = context.getSharedPreferences("basesdk_preferences", Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance() {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    // RuntimeInfo.sAppContext must already be set when getInstance is first
                    // called.
                    instance = new PreferenceStore(RuntimeInfo.sAppContext);
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes the file in the background.
        prefs.edit().putBoolean(key, value).apply();
    }
}
