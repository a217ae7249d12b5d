// Stand-in for the share SDK (not served): the outcome of a share.
package com.bigger.share.entity;

public class ShareResult {
    public enum ResultCode {
        SUCCESS, CANCEL, FAIL
    }

    private final ResultCode resultCode;

    public ShareResult(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }
}
