/*
 * Runs LoadTask instances on a pool of three worker threads and keeps each url's current task in a
 * concurrent map, which getProgress, isLoading and cancel read. addTask registers a task before
 * queueing it. When run ends, on success or failure, the task removes itself from the map and then
 * notifies its listener. The listener is posted to the handler when main-thread delivery was asked
 * for. A new task for a url that is still registered cancels the earlier one.
 */
package com.duowan.bi.bibaselib.fileloader;

import android.os.Handler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Runs the upload/download tasks on worker threads and keeps, per url, the running task and its
 * progress (0-100). A new task for a url that is still loading cancels the earlier one.
 */
public class LoadingEngine {

    private final Handler mHandler;
    /**
     * At most three loads run at once; queued tasks already count as loading because they are in
     * mTasks.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final Map<String, LoadTask> mTasks = new ConcurrentHashMap<>();

    public LoadingEngine(Handler handler) {
        this.mHandler = handler;
    }

    public void addTask(LoadTask task) {
        // Putting before executing makes isLoading true as soon as addTask returns. The replaced
        // task is canceled, but its run still ends and notifies its own listener with the cancel
        // message.
        LoadTask old = mTasks.put(task.url, task);
        if (old != null) {
            old.cancel();
        }
        mExecutor.execute(task);
    }

    public int getProgress(String url) {
        LoadTask task = url == null ? null : mTasks.get(url);
        // A finished task has left the map, so a completed url reads 0, not 100.
        return task == null ? 0 : task.progress;
    }

    public boolean isLoading(String url) {
        return url != null && mTasks.containsKey(url);
    }

    public void cancel(String url) {
        // Removed before cancel, so the canceled task's own conditional remove finds nothing to
        // remove.
        LoadTask task = url == null ? null : mTasks.remove(url);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * One upload or download; load() does the work and returns what the listener gets on success.
     */
    public abstract static class LoadTask implements Runnable {
        final OkHttpClient client;
        final LoadingEngine engine;
        final Handler handler;
        final String filePath;
        final String url;
        final boolean isLoadInMainThread;
        final FileLoadListener listener;
        /**
         * Written by the worker thread during load and read by getProgress on other threads, hence
         * volatile.
         */
        volatile int progress;
        private volatile Call call;
        private volatile boolean canceled;

        LoadTask(OkHttpClient client, LoadingEngine engine, Handler handler, String filePath, String url, boolean isLoadInMainThread, FileLoadListener listener) {
            this.client = client;
            this.engine = engine;
            this.handler = handler;
            this.filePath = filePath;
            this.url = url;
            this.isLoadInMainThread = isLoadInMainThread;
            this.listener = listener;
        }

        abstract Request request() throws IOException;

        abstract String load(Call call) throws IOException;

        @Override
        public void run() {
            String result = null;
            String error = null;
            try {
                call = client.newCall(request());
                // cancel may have run before the Call existed; cancelling it here makes the
                // execute inside load fail at once.
                if (canceled) {
                    call.cancel();
                }
                result = load(call);
                progress = 100;
            } catch (IOException e) {
                FileLoader.error(e);
                // A canceled task reports 取消 instead of the exception text.
                error = canceled ? "取消" : e.toString();
            } finally {
                // The two-argument remove deletes the entry only while it still maps to this task,
                // so a newer task that replaced it for the same url stays registered.
                engine.mTasks.remove(url, this);
            }
            final String finalResult = result;
            final String finalError = error;
            Runnable notify = new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    if (finalError == null) {
                        listener.onLoadSuccess(url, finalResult);
                    } else {
                        listener.onLoadFailed(url, finalError);
                    }
                }
            };
            // Without a handler, or when main-thread delivery was not asked for, the listener runs
            // on the worker thread.
            if (isLoadInMainThread && handler != null) {
                handler.post(notify);
            } else {
                notify.run();
            }
        }

        void cancel() {
            canceled = true;
            // The volatile field is read once into a local so the null check and the cancel apply
            // to the same Call.
            Call c = call;
            if (c != null) {
                c.cancel();
            }
        }
    }
}
