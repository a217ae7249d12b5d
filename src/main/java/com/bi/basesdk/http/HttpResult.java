/*
 * Generic envelope for JSON API responses. It carries a business code where 0 means success, a
 * message in either msg or message, and a typed data payload. Public fields and @Keep let
 * reflective deserializers fill it.
 */
package com.bi.basesdk.http;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.bi.baseapi.http.IHttpResult;

/**
 * <p> 请求返回相应对象 </p>
 */
@Keep
public class HttpResult<T> implements IHttpResult {
    public int code;
    public String message;
    public String msg;
    public T data;

    /**
     * 业务层的响应作为成功
     */
    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMsg() {
        // Prefers msg, and falls back to message when msg is null or empty.
        if (TextUtils.isEmpty(msg)) {
            return message;
        }
        return msg;
    }

    public T getData() {
        return data;
    }

    @NonNull
    @Override
    public String toString() {
        return "code = " + code + ", message = " + message;
    }

    /**
     * Sets both message fields, so getMsg and toString report the same text.
     */
    public HttpResult(int code, String message, T data) {
        this.code = code;
        this.msg = message;
        this.message = message;
        this.data = data;
    }

    public HttpResult() {
    }
}
