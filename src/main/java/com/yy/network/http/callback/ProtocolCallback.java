/*
 * Receives a request's result, either data or an ApiError, tagged with its source.
 */
package com.yy.network.http.callback;

import com.yy.network.http.respon.ApiError;
import com.yy.network.util.DataFrom;

public interface ProtocolCallback<T> {
    void onSuccess(DataFrom from, T data);

    void onFail(DataFrom from, ApiError error);
}
