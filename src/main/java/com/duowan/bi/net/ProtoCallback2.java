package com.duowan.bi.net;

/**
 * Receives the answers of a ProtoRequest on the main thread: one call a request, two under
 * CachePolicy.CACHE_NET (the stored answer, or one without data with code ResponseCode2.CACHE
 * when nothing is stored, then the network's).
 */
public interface ProtoCallback2 {
    void onResponse(ProtoResponse response);
}
