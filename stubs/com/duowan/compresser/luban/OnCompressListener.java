// Replacement for the maker's image compressor (com.duowan.compresser.luban, not in the tree), written from its callers: told when a compression starts, ends or fails (on the main thread).
package com.duowan.compresser.luban;

public interface OnCompressListener<T, R> {
    void onStart();

    void onSuccess(T source, R result);

    void onError(Throwable e);
}
