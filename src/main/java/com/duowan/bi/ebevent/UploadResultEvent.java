/*
 * Immutable message carrying an int code and a String message, stored unchanged.
 */
package com.duowan.bi.ebevent;

public class UploadResultEvent {
    public final int code;
    public final String message;

    public UploadResultEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
