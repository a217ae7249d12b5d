package com.duowan.bi.ebevent;

/**
 * Result of a share to an outside app; 0 means success.
 */
public class ShareResultEvent {
    public final int code;
    public final int resultCode;
    public final int result;
    public final int errCode;

    public ShareResultEvent(int code) {
        this.code = code;
        this.resultCode = code;
        this.result = code;
        this.errCode = code;
    }
}
