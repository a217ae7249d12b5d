/*
 * Keeps a process-wide in-memory map of integer counts, each keyed by a name and an emoticon id,
 * reached through one eagerly created instance. Callers store counts with put and read them back
 * with get, which reports 0 for any pair never stored or removed by clear.
 */
package com.duowan.bi.manager;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 数量缓存
 */

public class PayCountCache {

    private static final PayCountCache INSTANCE = new PayCountCache();

    /**
     * Holds counts under the composite string from buildKey; a second put for the same name and id
     * replaces the earlier count.
     */
    private Map<String, Integer> counts = new HashMap<>();

    private PayCountCache() {

    }

    public static PayCountCache getInstance() {
        return INSTANCE;
    }

    public void put(@NonNull String gifName, long emoticonId, int count) {
        counts.put(buildKey(gifName, emoticonId), count);
    }

    private String buildKey(@NonNull String gifName, long emoticonId) {
        return gifName + "_883iw88t883p_" + emoticonId;// key构建成：gifName_883iw88t883p_emoticonId
    }

    public int get(@NonNull String gifName, long emoticonId) {
        Integer count = counts.get(buildKey(gifName, emoticonId));
        // A missing entry reads as 0, so a stored 0 and an absent pair look the same to callers.
        return count == null ? 0 : count;
    }

    public void clear() {
        counts.clear();
    }

    class CacheKey {
        String name;

        long time;

        int count;

        /**
         * Two keys are equal only when both have exactly the same class and matching time, count
         * and name; TextUtils.equals treats two null names as equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj != null && CacheKey.class == obj.getClass()) {
                CacheKey cacheKey = (CacheKey) obj;
                return time == cacheKey.time
                        && count == cacheKey.count
                        && TextUtils.equals(name, cacheKey.name);
            }
            return false;
        }
    }
}
