// Replacement for the YY mobile task executor (not served), written from its callers.
package com.yy.mobile.util.taskexecutor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Background work on a pool, after an optional delay; main-thread posts. */
public final class YYTaskExecutor {
    private static final ScheduledExecutorService POOL = Executors.newScheduledThreadPool(4, r -> {
        Thread thread = new Thread(r, "yy-task");
        thread.setDaemon(true);
        return thread;
    });
    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "yy-io");
        thread.setDaemon(true);
        return thread;
    });
    private static Handler mainHandler;

    private YYTaskExecutor() {
    }

    public static void execute(Runnable task) {
        execute(task, 0L);
    }

    public static void execute(Runnable task, long delayMillis) {
        POOL.schedule(task, Math.max(delayMillis, 0L), TimeUnit.MILLISECONDS);
    }

    /** The third argument is the task's priority, which this pool does not rank by. */
    public static void execute(Runnable task, long delayMillis, int priority) {
        execute(task, delayMillis);
    }

    public static ExecutorService getIOThreadPool() {
        return IO_POOL;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void postToMainThread(Runnable task) {
        postToMainThread(task, 0L);
    }

    public static void postToMainThread(Runnable task, long delayMillis) {
        synchronized (YYTaskExecutor.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.postDelayed(task, delayMillis);
    }
}
