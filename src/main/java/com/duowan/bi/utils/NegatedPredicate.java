package com.duowan.bi.utils;

/**
 * Inverts predicate, which must be assigned before matches is called.
 */
final class NegatedPredicate extends FP.Predicate {
    FP.Predicate predicate;

    @Override
    public boolean matches(Object o) {
        return !this.predicate.matches(o);
    }
}
