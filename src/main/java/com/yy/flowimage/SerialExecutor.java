package com.yy.flowimage;

import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the posted tasks one after another on a background thread, in order. onStartProcessAnimate
 * is called before the first task of a busy spell, onEndProcessAnimate when the queue runs dry.
 */
public abstract class SerialExecutor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> new Thread(r, "flow-image-serial"));
    private Runnable active;
    private boolean cancelled;

    public abstract void onStartProcessAnimate();

    public abstract void onEndProcessAnimate();

    public synchronized void execute(final Runnable r) {
        if (cancelled) {
            return;
        }
        tasks.offer(() -> {
            try {
                r.run();
            } finally {
                scheduleNext();
            }
        });
        if (active == null) {
            onStartProcessAnimate();
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        active = cancelled ? null : tasks.poll();
        if (active != null) {
            thread.execute(active);
        } else {
            onEndProcessAnimate();
        }
    }

    /**
     * Drops the tasks not yet run and stops the thread; later tasks are ignored.
     */
    public synchronized void cancelSericalExecutor() {
        cancelled = true;
        tasks.clear();
        thread.shutdown();
    }
}
