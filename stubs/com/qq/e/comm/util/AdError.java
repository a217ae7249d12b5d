// Stand-in for the GDT ad SDK (not served): the error a failed ad request answers with.
package com.qq.e.comm.util;

public class AdError {
    /** The SDK's code for a request that found no ad to fill it. */
    public static final int NO_AD = 5004;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
