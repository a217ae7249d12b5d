package com.duowan.bi.statistics;

/**
 * The name under which a pending statistics request of type T is kept in StatMaster.
 */
public final class StatKey<T> {
    private final String name;

    private StatKey(String name) {
        this.name = name;
    }

    public static <T> StatKey<T> of(String name) {
        return new StatKey<>(name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StatKey && ((StatKey<?>) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
