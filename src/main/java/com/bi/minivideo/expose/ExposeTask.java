/*
 * Base for work run on ExposeHandlerThread: a Runnable that is also its own ICallback. Its
 * resultReceiver feeds results back into onProgress and onStatus. Those drop every report once
 * cancelled is true and otherwise forward it to the callback given to setCallback. onSuccess,
 * onError and onCancel are hooks that subclasses extend, calling super first.
 */
package com.bi.minivideo.expose;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.CallSuper;

import com.bi.minivideo.opt.LocalVideo;
import com.yy.mobile.util.log.MLog;

public abstract class ExposeTask implements Runnable, ICallback  {

    public final LocalVideo video;
    public ICallback callback;

    /**
     * Bound to the looper of the thread that constructs the task; Looper.myLooper() is null on a
     * thread without one.
     */
    public final Handler handler = new Handler(Looper.myLooper());
    public final ExposeResultReceiver resultReceiver = new ExposeResultReceiver(handler);
    public boolean cancelled = false;

    public ExposeTask(LocalVideo video) {
        this.video = video;
        // The receiver routes incoming results to this task, which then applies the cancel check.
        resultReceiver.setCallback(this);
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    @CallSuper
    @Override
    public void onProgress(int percent) {
        MLog.info ("ExposeTask", "onProgress " + percent
        + "isCancel() " + isCancelled());
        if (isCancelled()) {
            return;
        }
        MLog.info ("ExposeTask", "onProgress callback == null " + (callback == null));
        if (callback != null) {
            callback.onProgress(percent);
        }
    }

    @CallSuper
    @Override
    public void onStatus(int status, Bundle extras) {
        if (isCancelled()) {
            return;
        }
        if (callback != null) {
            callback.onStatus(status, extras);
        }
    }

    @CallSuper
    public void onSuccess(Bundle extras) {

    }

    @CallSuper
    public void onError() {
        // 子类可覆写
    }

    @CallSuper
    public void onCancel() {
        // 子类可覆写
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
