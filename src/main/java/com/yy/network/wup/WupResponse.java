package com.yy.network.wup;

import com.yy.network.util.DataFrom;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of one batch: where the data came from, the batch's result code and the handlers that hold each
 * request's decoded answer.
 */
public class WupResponse {
    public int code;
    public int resultCode;
    public DataFrom dataFrom;
    final List<WupResponseHandler<?>> handlers = new ArrayList<>();

    void addHandler(WupResponseHandler<?> handler) {
        handlers.add(handler);
    }
}
