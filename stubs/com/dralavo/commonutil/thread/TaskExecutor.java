// Replacement for the commonutil task executor (not served), written from its callers.
package com.dralavo.commonutil.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Runs work on a thread pool, or on the main thread. */
public final class TaskExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "task-executor");
        thread.setDaemon(true);
        return thread;
    });
    private static Handler mainHandler;

    private TaskExecutor() {
    }

    /** A task started by {@link #execute}. */
    public static final class Task {
        private final Future<?> future;

        Task(Future<?> future) {
            this.future = future;
        }

        public boolean isRunning() {
            return !future.isDone();
        }

        public void cancel(boolean mayInterrupt) {
            future.cancel(mayInterrupt);
        }
    }

    public static ExecutorService getExecutor() {
        return POOL;
    }

    public static Task execute(Runnable runnable) {
        return new Task(POOL.submit(runnable));
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }
}
