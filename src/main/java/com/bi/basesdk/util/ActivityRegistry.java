/*
 * Keeps one process-wide list of weak references to registered activities.
 */
package com.bi.basesdk.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The screens that registered themselves and are still alive (weakly held).
 */
public final class ActivityRegistry {

    private static final ActivityRegistry instance = new ActivityRegistry();

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityRegistry getInstance() {
        return instance;
    }

    private ActivityRegistry() {
    }

    /**
     * register prunes cleared and finishing entries while it scans. It returns as soon as it finds
     * the same activity by identity, leaving later entries unpruned. For example, registering A
     * twice adds A only once. If A was collected or is finishing, its entry is removed and A is
     * added anew.
     */
    public synchronized void register(Activity activity) {
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            Activity registered = it.next().get();
            if (registered == null || registered.isFinishing()) {
                it.remove();
            } else if (registered == activity) {
                return;
            }
        }
        activities.add(new WeakReference<>(activity));
    }
}
