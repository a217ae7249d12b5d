/*
 * Turns protobuf messages into response results and request bodies for Retrofit by reflection,
 * with no compile-time tie to the protobuf library. Both converter methods first ask isMessage
 * whether the declared type is a message class. If it is not, they return null so Retrofit tries
 * the next factory. Reading looks up the class's static parseFrom(byte[]) once per type and calls
 * it on the whole body. Writing calls the message's toByteArray and labels the bytes
 * application/x-protobuf.
 */
package com.bi.basesdk.http.protobuf;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converts protobuf messages (classes with a static parseFrom(byte[]) and toByteArray()) to and from
 * the wire; other types are left to the next factories.
 */
public final class ProtobufConvertWrapperFactory extends Converter.Factory {

    private static final MediaType PROTOBUF = MediaType.parse("application/x-protobuf");

    public static ProtobufConvertWrapperFactory create() {
        return new ProtobufConvertWrapperFactory();
    }

    private ProtobufConvertWrapperFactory() {
    }

    private static boolean isMessage(Type type) {
        if (!(type instanceof Class)) {
            return false;
        }
        // Walks the class and each superclass, but only checks the interfaces each one lists
        // directly. The match is by name only. A parameterized type is not a Class, so it is
        // rejected above.
        for (Class<?> c = (Class<?>) type; c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (i.getName().equals("com.google.protobuf.MessageLite")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (!isMessage(type)) {
            return null;
        }
        final Method parseFrom;
        try {
            // getMethod finds only public methods. A message class without parseFrom(byte[]) falls
            // through to the next factory instead of failing here.
            parseFrom = ((Class<?>) type).getMethod("parseFrom", byte[].class);
        } catch (NoSuchMethodException e) {
            return null;
        }
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    // The receiver is null because parseFrom is static. The cast to Object passes
                    // the array as one argument instead of spreading it as varargs. bytes() reads
                    // the whole body into memory first.
                    return parseFrom.invoke(null, (Object) value.bytes());
                } catch (ReflectiveOperationException e) {
                    // A parse error thrown inside parseFrom arrives wrapped in
                    // InvocationTargetException, which is a ReflectiveOperationException, so it
                    // too becomes an IOException.
                    throw new IOException("cannot parse " + type, e);
                } finally {
                    // The body is closed after a successful parse and after a failed one.
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (!isMessage(type)) {
            return null;
        }
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) throws IOException {
                try {
                    // toByteArray is looked up on the runtime class of the value at every call.
                    byte[] bytes = (byte[]) value.getClass().getMethod("toByteArray").invoke(value);
                    return RequestBody.create(PROTOBUF, bytes);
                } catch (ReflectiveOperationException e) {
                    throw new IOException("cannot write " + type, e);
                }
            }
        };
    }
}
