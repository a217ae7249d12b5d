package com.bi.basesdk.data;

/**
 * An object kept in the local cache under its cache key.
 */
public interface ILocalCacheable {

    void setCacheKey(String cacheKey);

    String getCacheKey();

    /** Called just before the object is stored. */
    void beforeSave();

    /** Called just after the object was read back. */
    void afterRestore();
}
