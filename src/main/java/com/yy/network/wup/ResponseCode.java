package com.yy.network.wup;

/**
 * Outcome codes of a whole batch.
 */
public final class ResponseCode {
    public static final int SUCCESS = 0;
    /** No network connection: nothing was sent. */
    public static final int ERR_NET_NULL = -1;
    /** The request could not be built. */
    public static final int ERR_BUILD = -2;
    /** The server answered with an HTTP error status. */
    public static final int ERR_REQUEST = -3;
    /** The answer was not a sequence of packets. */
    public static final int ERR_PARSE = -4;
    /** The transfer failed. */
    public static final int ERR_UNKNOW = -5;

    private ResponseCode() {
    }
}
