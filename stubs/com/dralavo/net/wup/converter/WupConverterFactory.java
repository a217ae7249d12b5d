// Stand-in for the maker's WUP converter for Retrofit (not served): a request struct goes out as one framed WUP packet (servant, function, "tReq"), the answer comes back as a WupResult of its result code ("") and "tRsp" struct.
package com.dralavo.net.wup.converter;

import com.duowan.jce.wup.UniPacket;
import com.duowan.taf.jce.JceStruct;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class WupConverterFactory extends Converter.Factory {
    private static final MediaType CONTENT_TYPE = MediaType.parse("application/multipart-formdata");
    private static final AtomicInteger REQUEST_ID = new AtomicInteger(1);

    private final String servantName;
    private final WupRequestInterceptor<?> interceptor;

    private WupConverterFactory(String servantName, WupRequestInterceptor<?> interceptor) {
        this.servantName = servantName;
        this.interceptor = interceptor;
    }

    public static WupConverterFactory create(String servantName, WupRequestInterceptor<?> interceptor) {
        return new WupConverterFactory(servantName, interceptor);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (!(type instanceof Class) || !JceStruct.class.isAssignableFrom((Class<?>) type)) {
            return null;
        }
        String servant = servantName;
        String func = null;
        for (Annotation a : methodAnnotations) {
            if (a instanceof ServiceName) {
                servant = ((ServiceName) a).value();
            } else if (a instanceof FuncName) {
                func = ((FuncName) a).value();
            }
        }
        final String servantFinal = servant;
        final String funcFinal = func;
        return (Converter<Object, RequestBody>) value -> {
            fill(value);
            UniPacket packet = new UniPacket();
            packet.setEncodeName("UTF-8");
            packet.setRequestId(REQUEST_ID.getAndIncrement());
            packet.setServantName(servantFinal);
            packet.setFuncName(funcFinal);
            packet.put("tReq", value);
            return RequestBody.create(CONTENT_TYPE, packet.encode());
        };
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (!(type instanceof ParameterizedType) || ((ParameterizedType) type).getRawType() != WupResult.class) {
            return null;
        }
        Type dataType = ((ParameterizedType) type).getActualTypeArguments()[0];
        if (!(dataType instanceof Class)) {
            return null;
        }
        final Class<?> dataClass = (Class<?>) dataType;
        return (Converter<ResponseBody, WupResult<?>>) body -> {
            UniPacket packet = new UniPacket();
            packet.setEncodeName("UTF-8");
            packet.decode(body.bytes());
            Integer code = packet.getByClass("", 0);
            Object data = null;
            try {
                data = packet.getByClass("tRsp", dataClass.newInstance());
            } catch (InstantiationException | IllegalAccessException | RuntimeException e) {
                data = null;
            }
            return new WupResult<>(code != null ? code : -1, data);
        };
    }

    private void fill(Object request) {
        if (interceptor == null) {
            return;
        }
        try {
            Field field = request.getClass().getField(interceptor.getFieldName());
            field.set(request, interceptor.getFieldValue());
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // a struct without the field goes out as it is
        }
    }
}
