package com.yy.network.http.respon;

/**
 * The wrapped body of the JSON API: code (1 is success), msg and data.
 */
public class HttpResponse<T> {

    public int code;
    public String msg;
    public T data;
}
