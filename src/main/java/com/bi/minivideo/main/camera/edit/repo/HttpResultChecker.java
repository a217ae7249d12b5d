/*
 * Rejects any HTTP result whose code is nonzero or whose data is null by throwing ServerException
 * with that code; otherwise it passes the result on unchanged.
 */
package com.bi.minivideo.main.camera.edit.repo;

import com.bi.basesdk.http.HttpResult;
import com.bi.basesdk.http.exception.ServerException;

import io.reactivex.functions.Function;

public enum HttpResultChecker implements Function {
    instance;

    @Override
    public HttpResult apply(Object value) throws Exception {
        HttpResult result = (HttpResult) value;
        if (result.code != 0 || result.data == null) {
            throw new ServerException(result.code);
        }
        return result;
    }
}
