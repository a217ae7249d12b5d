/*
 * Runs its own Looper on a background-priority thread and executes the Runnable tasks posted to it
 * in order. Tasks enqueued before start(), or before run() has prepared the looper, wait in
 * pendingTasks and are posted by onStart on this thread right after the looper is set. getHandler
 * blocks its caller until run() publishes the looper under the instance lock and calls notifyAll.
 * stopSafely ends the loop; onStop then runs from run()'s finally block to clear what is left.
 * start() must be called before getHandler, which otherwise throws.
 */
package com.bi.minivideo.expose;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.yy.mobile.util.log.MLog;

import java.util.LinkedList;
import java.util.List;

public class ExposeHandlerThread<T extends Runnable> extends Thread {
    Looper looper;
    Handler handler;
    /**
     * Tasks held until the looper exists; onStart replays them.
     */
    List<T> pendingTasks = new LinkedList<T>();

    public synchronized void enqueue(T task) {
        MLog.debug("ExposeHandlerThread", "enqueue():" + task + ", isAlive():" + isAlive());

        if (task == null) {
            return;
        }

        // Both "not started" and "started but looper not yet set" land here.
        if (!isAlive() || looper == null) {
            //Looper not prepared. postpone tasks to be enqueued.
            pendingTasks.add(task);
            return;
        }

        getHandler().post(task);
    }

    @CallSuper
    public void onStart() {
        MLog.debug("ExposeHandlerThread", "onStart():" + pendingTasks);

        // This runs on this thread after looper is set, so each replayed enqueue posts directly
        // instead of re-queuing.
        if (pendingTasks != null && !pendingTasks.isEmpty()) {
            List<T> newPendingTasks = new LinkedList<T>();
            for (T task : pendingTasks) {
                enqueue(task);
                newPendingTasks.add(task);
            }
            // Removal happens after the loop because removing from the list inside the for-each
            // would throw ConcurrentModificationException.
            pendingTasks.removeAll(newPendingTasks);
        }
    }

    @CallSuper
    public void onStop() {
        MLog.debug("ExposeHandlerThread", "onStop():" + pendingTasks);

        pendingTasks.clear();

        if (isAlive() && looper != null) {
            // A null token makes removeCallbacksAndMessages drop every queued callback and message
            // of this handler.
            getHandler().removeCallbacksAndMessages(null);
        }
    }

    public synchronized void stopSafely() {
        MLog.debug("ExposeHandlerThread", "stopSafely()");

        if (looper == null) {
            return;
        }

        // quitSafely lets messages already due run, then ends Looper.loop(), which leads run()
        // into onStop.
        looper.quitSafely();
    }

    @Override
    public void run() {
        int tid = Process.myTid();
        try {
            Looper.prepare();
            // The looper is published under the lock and waiters are woken, pairing with the
            // wait() in getHandler.
            synchronized (this) {
                looper = Looper.myLooper();
                notifyAll();
            }
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            onStart();
            Looper.loop();
        } finally {
            // This is in finally so pending tasks are cleared even when the loop ends by an
            // exception.
            onStop();
        }
    }

    @Nullable
    public Handler getHandler() {
        // The thread has not been started or has already ended.
        if (!isAlive()) {
            throw new IllegalArgumentException("thread is not start.");
        }
        synchronized (this) {
            // isAlive is re-checked so the wait also ends if the thread finishes without setting a
            // looper.
            while (isAlive() && looper == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // The handler is created once, on first use, and reused for every later post.
        if (handler == null) {
            handler = new Handler(looper);
        }
        return handler;
    }
}
