/*
 * Adds a local-cache layer to RemoteFetch: a result is saved under a fixed key and restored as
 * resultType when the remote fetch fails. Both hooks act only when the type implements
 * ILocalCacheable; otherwise saving does nothing and restoring yields null.
 */
package com.bi.minivideo.main.camera.edit.repo;

import com.bi.basesdk.http.HttpResult;
import com.bi.basesdk.data.ILocalCacheable;
import com.bi.basesdk.data.LocalCacheManager;
import com.yy.mobile.util.log.MLog;

public abstract class CachedFetch<R extends HttpResult> extends RemoteFetch<R> {

    private String cacheKey;
    private Class<R> resultType;

    public CachedFetch(String cacheKey, Class<R> resultType) {
        this.cacheKey = cacheKey;
        this.resultType = resultType;
    }

    @Override
    protected void saveToCache(R result) {
        if (result instanceof ILocalCacheable) {
            MLog.info("FetchCachedData", "Save To Cache %s", cacheKey);
            ILocalCacheable target = (ILocalCacheable) result;
            target.setCacheKey(cacheKey);
            target.beforeSave();
            LocalCacheManager.getInstance().save(target, true);
        }
    }

    @Override
    protected R restoreFromCache() {
        // Checks the declared class rather than an instance, because nothing has been loaded yet.
        // A null load falls through to the failure log.
        if (ILocalCacheable.class.isAssignableFrom(resultType)) {
            ILocalCacheable target = (ILocalCacheable) LocalCacheManager.getInstance().load(cacheKey, resultType, true);
            if (target != null) {
                MLog.info("FetchCachedData", "Restore To Cache %s", cacheKey);
                target.afterRestore();
                return (R) target;
            }
        }
        MLog.info("FetchCachedData", "Failed to Restore Cache %s", cacheKey);
        return null;
    }
}
