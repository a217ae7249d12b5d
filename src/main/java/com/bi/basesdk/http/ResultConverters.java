package com.bi.basesdk.http;

import com.bi.baseapi.http.IHttpResult;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converters for the API's result bodies ({@link IHttpResult}): parsed by the converters after this
 * one; an empty body is an error, since an Rx stream cannot carry a null result.
 */
public final class ResultConverters {

    public static final Converter.Factory factory = new Converter.Factory() {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            Type raw = type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
            if (!(raw instanceof Class) || !IHttpResult.class.isAssignableFrom((Class<?>) raw)) {
                return null;
            }
            final Converter<ResponseBody, Object> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    Object result = delegate.convert(value);
                    if (result == null) {
                        throw new IOException("empty result body");
                    }
                    return result;
                }
            };
        }
    };

    private ResultConverters() {
    }
}
