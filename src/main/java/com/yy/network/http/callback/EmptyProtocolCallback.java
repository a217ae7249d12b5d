/*
 * Callback whose success and failure handlers do nothing, for requests whose outcome needs no
 * handling.
 */
package com.yy.network.http.callback;

import com.yy.network.http.respon.ApiError;
import com.yy.network.util.DataFrom;

public class EmptyProtocolCallback<T> implements ProtocolCallback<T> {
    @Override
    public void onSuccess(DataFrom from, T t) {

    }

    @Override
    public void onFail(DataFrom from, ApiError error) {

    }
}
