package com.duowan.bi.net;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One call of the app's HTTP API. T is the type the answer's "data" is read into (Void: none).
 */
public abstract class ProtoRequest2<T> {
    private static final AtomicInteger ids = new AtomicInteger(1);

    final int requestId = ids.getAndIncrement();

    /** Sets the path, the parameters and the options of the call. */
    public abstract void buildRequest(RequestBuilder2 builder);

    /** T as written in the subclass's declaration, or Object when it is not written there. */
    Type responseType() {
        Class<?> c = getClass();
        while (c.getSuperclass() != ProtoRequest2.class) {
            c = c.getSuperclass();
        }
        Type superType = c.getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type t = ((ParameterizedType) superType).getActualTypeArguments()[0];
            if (t instanceof Class || t instanceof ParameterizedType) {
                return t;
            }
        }
        return Object.class;
    }
}
