package com.duowan.bi.net;

/**
 * Why a list screen loads: it decides the cache policy and which progress view the screen shows.
 */
public enum LoadType {
    /** The screen opens. */
    FIRST_IN,
    /** Pull to refresh. */
    PULL_DOWN,
    /** Load the next page. */
    PULL_UP,
    /** The stored answer first, then the network. */
    CACHE_PRIORITY,
    /** The stored answer only. */
    ONLY_CACHE
}
