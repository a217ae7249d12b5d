package com.duowan.bi.net;

import com.funbox.lang.wup.DataFrom;

/**
 * One answer to one ProtoRequest2.
 */
public class ProtoResponse {
    /** The server's code (>= 0: done) or one of ResponseCode2. */
    public int resultCode;
    /** The server's message, or one the app sets. */
    public String message;
    public DataFrom dataFrom;
    /** The number the server gives with some answers (e.g. how many things it unlocked). */
    public int count;
    /** Tells the answers of two requests apart (one number a request, counted per process). */
    public int requestId;
    /** The server address the request went to. */
    public String extra;

    private final ProtoRequest2<?> request;
    Object data;

    public ProtoResponse(ProtoRequest2<?> request, DataFrom dataFrom) {
        this.request = request;
        this.dataFrom = dataFrom;
        this.requestId = request != null ? request.requestId : 0;
    }

    /** The answer's data when this answers a request of the given class, else null. */
    @SuppressWarnings("unchecked")
    public <T> T getResponse(Class<? extends ProtoRequest2<T>> requestClass) {
        return requestClass.isInstance(request) ? (T) data : null;
    }
}
