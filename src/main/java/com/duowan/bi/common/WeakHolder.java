/*
 * Holds an object through a weak reference, so the holder does not keep it alive; get returns null
 * once the object is collected.
 */
package com.duowan.bi.common;

import java.lang.ref.WeakReference;

public class WeakHolder<T> {
    private WeakReference<T> reference;

    public WeakHolder(T data) {
        reference = new WeakReference<>(data);
    }

    public T get() {
        if (reference == null) {
            throw new RuntimeException("Reference of must be set firstly !");
        } else {
            return reference.get();
        }
    }
}
