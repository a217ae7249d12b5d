package com.duowan.bi.ebevent;

/**
 * Result of a WeChat authorisation: resultCode is the SDK's error code, authCode the code to log
 * in with.
 */
public class WeixinAuthEvent {
    public final int resultCode;
    public final String authCode;

    public WeixinAuthEvent(int resultCode, String authCode) {
        this.resultCode = resultCode;
        this.authCode = authCode;
    }
}
