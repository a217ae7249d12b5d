package com.yy.network.util;

/**
 * Where a request takes its data from (see ProtocolCall.execute).
 */
public enum CachePolicy {
    /** the cached data first, then the network */
    CACHE_NET,
    /** the cached data if there is any, else the network */
    CACHE_PRIORITY,
    ONLY_CACHE,
    ONLY_NET
}
