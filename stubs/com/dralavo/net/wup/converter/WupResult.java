// Replacement for the in-house WUP Retrofit converter (not served), written from its callers: the answer of one WUP call.
package com.dralavo.net.wup.converter;

/**
 * code is the server's result code (>= 0 is success); data is the decoded "tRsp" struct, null
 * when the answer has none.
 */
public final class WupResult<T> {
    public final int code;
    public final T data;

    public WupResult(int code, T data) {
        this.code = code;
        this.data = data;
    }
}
