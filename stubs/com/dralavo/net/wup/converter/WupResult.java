// Stand-in for the maker's WUP converter for Retrofit (not served): a WUP answer, its result code (negative on failure) and its "tRsp" struct.
package com.dralavo.net.wup.converter;

public class WupResult<T> {
    public final int code;
    public final T data;

    public WupResult(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
