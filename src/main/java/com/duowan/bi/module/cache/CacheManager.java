package com.duowan.bi.module.cache;

import com.funbox.lang.db.cache.KeyValueCache;

/**
 * The app's cached server answers (WUP and HTTP requests made with a cache policy). They belong to
 * the signed-in user, so they are cleared when the user signs out or the account is closed.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
        KeyValueCache.getInstance().clear();
    }
}
