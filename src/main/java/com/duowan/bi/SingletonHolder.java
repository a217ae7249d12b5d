package com.duowan.bi;

/**
 * Makes its instance from the argument of the first get() (thread-safe) and keeps it; later arguments are ignored.
 */
public abstract class SingletonHolder<T, A> {

    private volatile T instance;

    protected abstract T create(A arg);

    public final T get(A arg) {
        T result = instance;
        if (result == null) {
            synchronized (this) {
                result = instance;
                if (result == null) {
                    result = create(arg);
                    instance = result;
                }
            }
        }
        return result;
    }
}
