// Replacement for the in-house WUP Retrofit converter (not served), written from its callers: JCE structs to WUP packets and back.
package com.dralavo.net.wup.converter;

import com.duowan.jce.wup.UniPacket;
import com.duowan.taf.jce.JceStruct;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * A @Body JceStruct of a method marked @FuncName goes out as one UniPacket frame (servant from
 * @ServiceName, else the factory's default), the struct under "tReq" and the interceptor's
 * value under its name. A WupResult<X> answer is read from the answer frame: code is the int
 * under "" and data the X under "tRsp".
 */
public final class WupConverterFactory extends Converter.Factory {
    private static final MediaType CONTENT_TYPE = MediaType.parse("application/multipart-formdata");
    private static final String ENCODING = "UTF-8";
    /** The code of an answer that carries none. */
    private static final int NO_CODE = -1000000;
    private static final AtomicInteger REQUEST_ID = new AtomicInteger();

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
        for (Annotation annotation : methodAnnotations) {
            if (annotation instanceof ServiceName) {
                servant = ((ServiceName) annotation).value();
            } else if (annotation instanceof FuncName) {
                func = ((FuncName) annotation).value();
            }
        }
        if (func == null) {
            return null;
        }
        final String servantOfCall = servant;
        final String funcOfCall = func;
        return new Converter<JceStruct, RequestBody>() {
            @Override
            public RequestBody convert(JceStruct value) {
                UniPacket packet = new UniPacket();
                packet.setEncodeName(ENCODING);
                packet.setRequestId(REQUEST_ID.incrementAndGet());
                packet.setServantName(servantOfCall);
                packet.setFuncName(funcOfCall);
                packet.put("tReq", value);
                if (interceptor != null) {
                    Object field = interceptor.getFieldValue();
                    if (field != null) {
                        packet.put(interceptor.getFieldName(), field);
                    }
                }
                return RequestBody.create(CONTENT_TYPE, packet.encode());
            }
        };
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (!(type instanceof ParameterizedType) || ((ParameterizedType) type).getRawType() != WupResult.class) {
            return null;
        }
        Type dataType = ((ParameterizedType) type).getActualTypeArguments()[0];
        if (!(dataType instanceof Class) || !JceStruct.class.isAssignableFrom((Class<?>) dataType)) {
            throw new IllegalArgumentException("WupResult data must be a JceStruct: " + dataType);
        }
        final Class<?> dataClass = (Class<?>) dataType;
        return new Converter<ResponseBody, WupResult<?>>() {
            @Override
            public WupResult<?> convert(ResponseBody body) throws IOException {
                UniPacket packet = new UniPacket();
                packet.setEncodeName(ENCODING);
                try {
                    packet.decode(body.bytes());
                } catch (RuntimeException e) {
                    throw new IOException("bad WUP packet: " + e, e);
                } finally {
                    body.close();
                }
                Integer code = packet.getByClass("", 0);
                Object data;
                try {
                    data = packet.getByClass("tRsp", dataClass.getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IOException("cannot create " + dataClass.getName(), e);
                }
                return new WupResult<Object>(code != null ? code : NO_CODE, data);
            }
        };
    }
}
