/*
 * A thin entry to DataCache: single objects are stored under their own cache key, entrance lists
 * under their positions.
 */
package com.bi.basesdk.data;

import java.util.List;

/**
 * Saves and restores cached server data (through {@link DataCache}).
 */
public final class LocalCacheManager {

    private static final LocalCacheManager instance = new LocalCacheManager();

    public static LocalCacheManager getInstance() {
        return instance;
    }

    private LocalCacheManager() {
    }

    public void save(ILocalCacheable target, boolean persist) {
        DataCache.getInstance().put(target.getCacheKey(), target, persist);
    }

    public <T> T load(String cacheKey, Class<T> type, boolean persist) {
        return DataCache.getInstance().get(cacheKey, type, persist);
    }

    /**
     * Replaces the cached record-screen entrances with items (kept by position).
     */
    public <T> void saveEntranceItems(List<T> items, boolean persist) {
        // An empty list returns before clearing, so earlier entries stay cached.
        if (items.isEmpty()) {
            return;
        }
        // Only the first item's class is cleared; three items then land under keys 0, 1 and 2, so
        // stale higher positions are gone.
        DataCache.getInstance().clear(items.get(0).getClass(), persist);
        for (int i = 0; i < items.size(); i++) {
            DataCache.getInstance().put(String.valueOf(i), items.get(i), persist);
        }
    }
}
