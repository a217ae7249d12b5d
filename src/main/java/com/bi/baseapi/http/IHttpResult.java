package com.bi.baseapi.http;

/**
 * The result head of the app's HTTP API: a code (0 is success) and a message.
 */
public interface IHttpResult {

    int getCode();

    String getMsg();
}
