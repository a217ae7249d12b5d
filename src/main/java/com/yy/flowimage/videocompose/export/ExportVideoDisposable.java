/*
 * Ties one export run to both the media processor's listener callbacks and a downstream
 * ExportObserver, and lets the run be cancelled as an Rx Disposable. End and error callbacks
 * record the outcome and release the latch that the export thread waits on. Float progress is
 * scaled to a percentage and posted to the main thread. Disposing releases the latch, drops the
 * progress and upstream subscriptions, and schedules release of the processor on a background
 * executor.
 */
package com.yy.flowimage.videocompose.export;

import android.util.Log;

import com.dralavo.commonutil.thread.TaskExecutor;
import com.ycloud.api.process.IMediaListener;
import com.ycloud.api.process.VideoProcessor;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.CountDownLatch;

/**
 * 导出视频监听
 */
public class ExportVideoDisposable extends ExportObserver<String> implements io.reactivex.disposables.Disposable, IMediaListener {

    private io.reactivex.disposables.Disposable upstreamDisposable;

    private Disposable progressDisposable;

    private ExportObserver downstream;

    private boolean completed = false;

    private VideoProcessor mediaProcessor;

    private Exception error;

    /**
     * Count of one, released by onEnd, onError or dispose, or by the handler when process() throws
     * or waiting is interrupted; the export thread blocks on it until then.
     */
    private CountDownLatch latch = new CountDownLatch(1);

    public ExportVideoDisposable(ExportObserver downstream) {
        this.downstream = downstream;
    }

    private void disposeProgressSubscription() {
        if (this.progressDisposable != null) {
            this.progressDisposable.dispose();
            this.progressDisposable = null;
        }
    }

    /**
     * Synchronized because it runs both on the export thread after waiting and on the TaskExecutor
     * from releaseResources; setting the field to null makes a second call do nothing.
     */
    public synchronized void releaseMediaProcessor() {
        if (this.mediaProcessor != null) {
            this.mediaProcessor.cancel();
            this.mediaProcessor.release();
            try {
                this.mediaProcessor.setMediaListener(null);
            } catch (Throwable pe) {
                Log.e("ExportVideoDisposable", "setMediaListener Error!!!", pe);
            }
            this.mediaProcessor = null;
        }
    }

    public Exception getError() {
        return error;
    }

    public CountDownLatch getLatch() {
        return latch;
    }

    @Override
    public void dispose() {
        // Counting down first wakes a thread blocked in await, so a cancelled export stops waiting
        // before teardown starts.
        latch.countDown();
        disposeProgressSubscription();
        if (upstreamDisposable != null) {
            upstreamDisposable.dispose();
            upstreamDisposable = null;
        }
        releaseResources();
    }

    public boolean isCompleted() {
        return completed;
    }

    @Override
    public boolean isDisposed() {
        // Reports disposed while no upstream disposable is set, either before subscription or
        // after dispose cleared it; onProgress(float) then drops updates, and runExport raises no
        // error.
        if (this.upstreamDisposable != null) {
            return this.upstreamDisposable.isDisposed();
        }
        return true;
    }

    @Override
    public void onEnd() {
        this.completed = true;
        latch.countDown();
    }

    @Override
    public final void onError(int errorType, String error) {
        this.completed = false;
        // Joins the message and code into one exception, so "decode failed" with type 3 becomes
        // "decode failed(3)", then wakes the waiting thread.
        this.error = new Exception(error + "(" + errorType + ")");
        latch.countDown();
    }

    @Override
    public void onExtraInfo(int type, final String content) {

    }

    @Override
    public void onFailure(Throwable e) {
        if (downstream != null) {
            downstream.onFailure(e);
        }
    }

    @Override
    public void onProgress(int progress) {
        ExportObserver target = downstream;
        if (target != null) {
            target.onProgress(progress);
        }
    }

    @Override
    public final void onProgress(float v) {
        if (isDisposed()) {
            disposeProgressSubscription();
            return;
        }
        // 切到主线程回调进度
        Observable.just("onProgress").subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                progressDisposable = d;
            }

            @Override
            public void onNext(String s) {
                // Turns the 0-to-1 fraction into a whole percentage by truncation, so 0.457
                // becomes 45.
                onProgress((int) (v * 100));
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        if (downstream != null) {
            downstream.onSubscribe(disposable);
        }
    }

    @Override
    public void onSuccess(String result) {
        if (downstream != null) {
            downstream.onSuccess(result);
        }
    }

    public void setUpstreamDisposable(io.reactivex.disposables.Disposable upstreamDisposable) {
        this.upstreamDisposable = upstreamDisposable;
    }

    public void setMediaProcessor(VideoProcessor mediaProcessor) {
        this.mediaProcessor = mediaProcessor;
    }

    public void releaseResources() {
        // Runs off the calling thread, so right after dispose returns the processor may still be
        // live and the downstream still set.
        TaskExecutor.execute(() -> {
            releaseMediaProcessor();
            downstream = null;
        });
    }
}
