/*
 * Keeps a static list of environment listeners and calls each, in registration order, on
 * notifyChanged.
 */
package com.bi.baseapi.uriprovider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners told of environment changes.
 */
public final class EnvListenerRegistry {

    /**
     * Copy-on-write: notifying walks a snapshot, so concurrent registering is allowed.
     */
    private static final List<ChangeEnvListener> listeners = new CopyOnWriteArrayList<>();

    private EnvListenerRegistry() {
    }

    public static void register(ChangeEnvListener listener) {
        listeners.add(listener);
    }

    public static void notifyChanged(Env env) {
        for (ChangeEnvListener listener : listeners) {
            listener.changeEnvHost(env);
        }
    }
}
