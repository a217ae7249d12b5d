/*
 * Wraps one RxJava Disposable that can be attached later, forwards dispose to it and then drops
 * it, so a holder with nothing attached reports itself as disposed.
 */
package com.duowan.bi.tool.localvideoedit;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.CountDownLatch;

public class DisposableHolder implements Disposable {
    private Disposable disposable;
    public void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }

    public void consume(Object something) {
    }

    public void awaitLatch(CountDownLatch latch) {
    }

    @Override
    public void dispose() {
        if (disposable != null) {
            disposable.dispose();
            // Dropping the reference makes a second dispose call do nothing and makes isDisposed
            // return true.
            disposable = null;
        }
    }

    @Override
    public boolean isDisposed() {
        return disposable == null || disposable.isDisposed();
    }
}
