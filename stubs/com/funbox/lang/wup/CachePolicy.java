// Replacement for the funbox WUP client, written from its callers: where a request's answer comes from.
package com.funbox.lang.wup;

public enum CachePolicy {
    /** Network only. */
    ONLY_NET,
    /** The stored answer only. */
    ONLY_CACHE,
    /** The stored answer first, then the network: the callback runs twice. */
    CACHE_NET
}
