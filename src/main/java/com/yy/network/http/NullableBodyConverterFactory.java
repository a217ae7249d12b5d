/*
 * Retrofit converter factory that turns a zero-length response body into null and hands every
 * other body to the next registered converter for the same type.
 */
package com.yy.network.http;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class NullableBodyConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        final Converter<ResponseBody, Object> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                // an empty body converts to null instead of reaching the delegate
                if (value.contentLength() != 0) {
                    // contentLength is -1 when the length is unknown, such as for a chunked reply,
                    // so those bodies still go to the delegate.
                    return delegate.convert(value);
                }
                return null;
            }
        };
    }
}
