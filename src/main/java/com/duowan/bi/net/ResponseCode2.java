package com.duowan.bi.net;

/**
 * Values of ProtoResponse.resultCode besides the server's own code (>= SUCCESS: the call worked).
 */
public final class ResponseCode2 {
    public static final int SUCCESS = 0;
    /** Under CachePolicy.CACHE_NET: the network answer is the same as the stored one delivered before it. */
    public static final int NO_UPDATE = 1;
    /** The server's answer could not be read (HTTP error status, not the expected JSON). */
    public static final int ERROR = -1;
    /** No network connection: nothing was sent. */
    public static final int NETWORK_UNAVAILABLE = -1001;
    /** The transfer failed (no connection to the server, time-out). */
    public static final int NETWORK_ERROR = -1002;
    /** Nothing is stored in the cache for this request. */
    public static final int CACHE = -1003;

    private ResponseCode2() {
    }
}
