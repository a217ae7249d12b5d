package com.duowan.bi.net;

/**
 * Receives the answers of a ProtoRequest on the main thread: one call a request, two under
 * CachePolicy.CACHE_NET when a stored answer exists.
 */
public interface ProtoCallback2 {
    void onResponse(ProtoResponse response);
}
