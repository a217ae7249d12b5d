// Replacement for the funbox utils library, written from its callers: background pool and main-thread execution.
package com.funbox.lang.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    private static volatile Handler mainHandler;
    private static final AtomicInteger threadCount = new AtomicInteger();
    private static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "TaskExecutor-" + threadCount.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    public interface Callback<T> {
        void onCallback(T data);
    }

    public interface Callback2<A, B> {
        void onCallback(A a, B b);
    }

    public interface Callback3<A, B, C> {
        void onCallback(A a, B b, C c);
    }

    /** A background task; cancel(true) interrupts it while it runs. */
    public static class Task extends FutureTask<Object> {
        Task(Runnable runnable) {
            super(runnable, null);
        }
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (TaskExecutor.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    /** Runs now when called on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static Task execute(Runnable runnable) {
        Task task = new Task(runnable);
        pool.execute(task);
        return task;
    }

    /** Hands data to the callback (if any) on the main thread. */
    public static <T> void notifyCallback(final Callback<T> callback, final T data) {
        if (callback == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(data);
            }
        });
    }
}
