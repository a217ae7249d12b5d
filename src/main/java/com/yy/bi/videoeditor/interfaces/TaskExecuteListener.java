/*
 * Reports a task's outcome (done, failed with an exception, or cancelled) and lets the task check
 * for cancellation.
 */
package com.yy.bi.videoeditor.interfaces;

import com.yy.bi.videoeditor.VideoEditException;

/**
 * 通用的方法执行后的回调
 */
public interface TaskExecuteListener {
    void onDone();

    void onError(VideoEditException exception);

    void onCancel();

    /**
     * 是否已取消
     */
    boolean isCanceled();
}
