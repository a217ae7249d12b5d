package com.yy.network.wup;

/**
 * The server answered with an HTTP error status, kept in mRespCode.
 */
public class HttpResponseCodeException extends Exception {
    public int mRespCode;

    @Override
    public String getMessage() {
        return "http response code " + mRespCode;
    }
}
