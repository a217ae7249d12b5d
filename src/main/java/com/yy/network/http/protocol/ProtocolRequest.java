package com.yy.network.http.protocol;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.yy.network.http.respon.HttpResponse;

import retrofit2.Call;

/**
 * One request of the JSON API, with data type T. A subclass sets {@link #config} in
 * {@link #prepare()} and makes its Retrofit call (through HttpMaster.createApi): the wrapped one
 * when config.wrapped, else the plain one.
 */
public abstract class ProtocolRequest<T> {

    public ProtocolConfig config = new ProtocolConfig();

    /**
     * Called by HttpMaster before the call is made.
     */
    public void prepare() {
    }

    public abstract Call<HttpResponse<T>> createWrappedCall();

    public Call<T> createCall() {
        throw new UnsupportedOperationException(getClass().getName() + " makes no unwrapped call");
    }

    /**
     * The type T, read from the subclass's declaration; cached data is parsed into it.
     */
    public Type getDataType() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == ProtocolRequest.class) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }
}
