// Replacement for the YY common DB cache (not served), written from its callers: a key-value cache of strings and bytes.
package com.yy.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps what the network clients store by key for the life of the process.
 */
public enum CommonDBCache {
    INSTANCE;

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    /** Stores value under key (a null value removes the key); true when a value was stored. */
    public boolean put(String key, String value) {
        if (value == null) {
            values.remove(key);
            return false;
        }
        values.put(key, value);
        return true;
    }

    public boolean put(String key, byte[] value) {
        if (value == null) {
            values.remove(key);
            return false;
        }
        values.put(key, value.clone());
        return true;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public byte[] getBytes(String key) {
        Object value = values.get(key);
        return value instanceof byte[] ? ((byte[]) value).clone() : null;
    }
}
