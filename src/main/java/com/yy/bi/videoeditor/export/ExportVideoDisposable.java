/*
 * Links one video export to its caller: it receives VideoProcessor callbacks as the media
 * listener, forwards results, failures and progress to the downstream observer, and is the
 * Disposable the caller holds. The export thread waits on the latch until onEnd, the media onError
 * or dispose counts it down, then reads isSuccess, getError and isDisposed to decide the outcome.
 */
package com.yy.bi.videoeditor.export;

import com.dralavo.commonutil.thread.TaskExecutor;
import com.ycloud.api.process.IMediaListener;
import com.ycloud.api.process.VideoProcessor;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.CountDownLatch;

import tv.athena.klog.api.KLog;

/**
 * 代表导出视频的任务。它既是subscriber，又是disposable.
 */
public class ExportVideoDisposable extends ExportObserver<Object> implements Disposable, IMediaListener {
    private Disposable upstream;
    private VideoProcessor exporter;
    private boolean success = false;
    private Exception error;
    /**
     * Count of one: the first countDown releases the waiting export thread, and later ones do
     * nothing.
     */
    private CountDownLatch latch = new CountDownLatch(1);
    private ExportObserver<Object> downstream;
    private Disposable progressDisposable;

    public ExportVideoDisposable(ExportObserver downstream) {
        this.downstream = downstream;
    }

    private void disposeProgress() {
        if (progressDisposable != null) {
            progressDisposable.dispose();
            progressDisposable = null;
        }
    }

    /**
     * Synchronized since the export thread and the task from releaseInBackground can both call it;
     * the first call nulls exporter, so a second call does nothing.
     */
    public synchronized void release() {
        if (exporter != null) {
            exporter.cancel();
            exporter.release();

            try {
                exporter.setMediaListener((IMediaListener) null);
            } catch (Throwable t) {
                KLog.error("ExportVideoDisposable", "setMediaListener Error!!!", t);
            }
            exporter = null;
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
        // Counting down wakes a waiting export thread; with upstream then null, isDisposed is
        // true, so the handler does not throw for a cancelled run.
        latch.countDown();
        disposeProgress();
        if (upstream != null) {
            upstream.dispose();
            upstream = null;
        }
        releaseInBackground();
    }

    @Override
    public boolean isDisposed() {
        if (upstream != null) {
            return upstream.isDisposed();
        } else {
            return true;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public void onEnd() {
        success = true;
        latch.countDown();
    }

    @Override
    public final void onError(int error, String msg) {
        success = false;
        this.error = new Exception(msg + "(" + error + ")");
        latch.countDown();
    }

    @Override
    public final void onProgress(final float progress) {
        if (isDisposed()) {
            disposeProgress();
            return;
        }

        // 执行在主线程
        Observable.just("onProgress").subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

            @Override
            public void onSubscribe(Disposable d) {
                progressDisposable = d;
            }

            @Override
            public void onNext(String value) {
                // Runs on the main thread and truncates: a progress of 0.427 gives 42.7, cast to
                // 42.
                onProgressPercent((int) (progress * 100));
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
    public void onExtraInfo(int what, String extra) {

    }

    @Override
    public void onSubscribe(Disposable d) {
        // The handler passes this object itself as d, so the caller's dispose lands in dispose
        // here.
        if (downstream != null) {
            downstream.onSubscribe(d);
        }
    }

    public void setUpstream(Disposable upstream) {
        this.upstream = upstream;
    }

    public void setExporter(VideoProcessor exporter) {
        this.exporter = exporter;
    }

    public void releaseInBackground() {
        // Downstream is cleared only after release, on a TaskExecutor thread, so later forwarded
        // calls are dropped.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                release();
                downstream = null;
            }
        });
    }

    @Override
    public void onResult(Object result) {
        if (downstream != null) {
            downstream.onResult(result);
        }
    }

    @Override
    public void onFailure(Throwable error) {
        if (downstream != null) {
            downstream.onFailure(error);
        }
    }

    @Override
    public void onProgressPercent(int percent) {
        // Copied to a local because releaseInBackground may clear downstream on another thread
        // between the check and the call.
        ExportObserver<Object> observer = downstream;
        if (observer != null) {
            observer.onProgressPercent(percent);
        }
    }
}
