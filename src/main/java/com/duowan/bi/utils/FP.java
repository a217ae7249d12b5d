/*
 * A null-safe emptiness test for collections, and an abstract one-method test on objects.
 */
package com.duowan.bi.utils;

import java.util.Collection;

/**
 * Small functional helpers.
 */
public class FP {

    /**
     * A test on an object.
     */
    public abstract static class Predicate {
        public abstract boolean matches(Object o);
    }

    /**
     * A null collection counts as empty, so callers need no separate null check.
     */
    public static boolean empty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return empty(collection);
    }
}
