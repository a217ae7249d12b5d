package com.bi.basesdk.http.exception;

/**
 * The server answered with a result code other than success.
 */
public class ServerException extends Exception {

    private final int code;

    public ServerException(int code) {
        super("server result code " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
