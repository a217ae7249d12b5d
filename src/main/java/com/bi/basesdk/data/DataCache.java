/*
 * Stores objects as Gson JSON in a per-class memory map, and when persist is set also in a
 * per-class SharedPreferences file. Every public method synchronizes on the single instance. Reads
 * must use the exact runtime class the object was put with, since that class name keys both
 * stores.
 */
package com.bi.basesdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.bi.utils.GsonHolder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.athena.util.RuntimeInfo;

/**
 * Objects kept by type and key, as JSON: in memory, and also on disk when persist.
 */
public final class DataCache {

    private static final DataCache instance = new DataCache();

    private final Map<String, Map<String, String>> memory = new ConcurrentHashMap<>();

    public static DataCache getInstance() {
        return instance;
    }

    private DataCache() {
    }

    public synchronized <T> void put(String key, T value, boolean persist) {
        String json = GsonHolder.gson.toJson(value);
        // The class name that keys the stores is the runtime class, so a subclass stored here is
        // not found by asking for its superclass; a null value throws here.
        String type = value.getClass().getName();
        memoryOf(type).put(key, json);
        if (persist) {
            prefsOf(type).edit().putString(key, json).apply();
        }
    }

    public synchronized <T> T get(String key, Class<T> type, boolean persist) {
        String json = memoryOf(type.getName()).get(key);
        // A persisted hit is not copied back into memory, so each such get reads the preferences
        // again.
        if (json == null && persist) {
            json = prefsOf(type.getName()).getString(key, null);
        }
        return json == null ? null : GsonHolder.gson.fromJson(json, type);
    }

    /**
     * Every object of the type, by key.
     */
    public synchronized <T> Map<String, T> getAll(Class<T> type, boolean persist) {
        Map<String, String> entries = new LinkedHashMap<>();
        if (persist) {
            for (Map.Entry<String, ?> entry : prefsOf(type.getName()).getAll().entrySet()) {
                if (entry.getValue() instanceof String) {
                    entries.put(entry.getKey(), (String) entry.getValue());
                }
            }
        }
        // Memory wins over disk: with disk {0:a} and memory {0:b,1:c} the result is 0→b, 1→c, with
        // disk keys keeping their order first.
        entries.putAll(memoryOf(type.getName()));
        Map<String, T> result = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            result.put(entry.getKey(), GsonHolder.gson.fromJson(entry.getValue(), type));
        }
        return result;
    }

    /**
     * Drops every object of the type.
     */
    public synchronized void clear(Class<?> type, boolean persist) {
        memoryOf(type.getName()).clear();
        if (persist) {
            prefsOf(type.getName()).edit().clear().apply();
        }
    }

    private Map<String, String> memoryOf(String type) {
        Map<String, String> map = memory.get(type);
        if (map == null) {
            map = new ConcurrentHashMap<>();
            memory.put(type, map);
        }
        return map;
    }

    private SharedPreferences prefsOf(String type) {
        // One preferences file per class, named data_cache_ plus the class name.
        return RuntimeInfo.sAppContext.getSharedPreferences("data_cache_" + type, Context.MODE_PRIVATE);
    }
}
