// Replacement for the commonutil callback types (not served), written from their callers.
package com.dralavo.commonutil.util;

public final class Method {
    private Method() {
    }

    public interface Func<R> {
        R invoke();
    }

    public interface Func1<A, R> {
        R invoke(A arg1);
    }

    public interface Func2<A, B, R> {
        R invoke(A arg1, B arg2);
    }

    public interface Func3<A, B, C, R> {
        R invoke(A arg1, B arg2, C arg3);
    }

    public interface Action1<A> {
        void invoke(A arg1);
    }
}
