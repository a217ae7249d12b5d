/*
 * Predicate that matches any object equal to the expected field.
 */
package com.duowan.bi.utils;

final class EqualsPredicate extends FP.Predicate {
    Object expected;

    @Override
    public boolean matches(Object o) {
        return o.equals(this.expected);
    }
}
