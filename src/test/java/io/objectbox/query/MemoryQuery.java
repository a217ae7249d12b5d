/*
 * Gives code under test a Query whose results come straight from a box. builder() keeps the box in
 * a Builder, and build() hands the box to a new MemoryQuery. find() returns the box's getAll, so
 * results keep the box's order and match every row. Neither the builder nor the query runs a
 * constructor, so only the methods overridden here may be called on them.
 */
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;
import io.objectbox.reactive.DataObserver;
import io.objectbox.reactive.DataPublisher;
import io.objectbox.reactive.SubscriptionBuilder;

import java.util.List;
import java.util.concurrent.ForkJoinPool;

/**
 * Tests' query of a MemoryBox, made without its constructor (which needs the native library): every row of the
 * box in id order (a builder's order is that one), and a subscription is given the rows when it starts.
 */
public final class MemoryQuery<T> extends Query<T> {
    private Box<T> rows;

    private MemoryQuery() {
        super(null, 0, null, null, null);
    }

    /** The builder that MemoryBox.query() gives. */
    public static <T> QueryBuilder<T> builder(Box<T> rows) {
        // Allocated without its constructor, so QueryBuilder's own fields stay unset. Any builder
        // method not overridden below is not expected to work.
        Builder<T> builder = allocate(Builder.class);
        builder.rows = rows;
        return builder;
    }

    @SuppressWarnings("unchecked")
    private static <O> O allocate(Class<?> type) {
        try {
            java.lang.reflect.Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            return (O) ((sun.misc.Unsafe) f.get(null)).allocateInstance(type);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public List<T> find() {
        return rows.getAll();
    }

    @Override
    public List<T> find(long offset, long limit) {
        List<T> all = find();
        // Both ends are clamped to the list size. With 5 rows, offset 3 and limit 10 give
        // subList(3, 5), two rows. Offset 8 gives subList(5, 5), an empty list.
        return all.subList((int) Math.min(offset, all.size()), (int) Math.min(offset + limit, all.size()));
    }

    @Override
    public SubscriptionBuilder<List<T>> subscribe() {
        // The publisher's subscribe and unsubscribe do nothing, so an observer receives find()'s
        // rows only through publishSingle. Changes made to the box afterwards are never pushed to
        // it.
        return new SubscriptionBuilder<List<T>>(new DataPublisher<List<T>>() {
            @Override
            public void subscribe(DataObserver<List<T>> observer, Object param) {
            }

            @Override
            public void publishSingle(DataObserver<List<T>> observer, Object param) {
                observer.onData(find());
            }

            @Override
            public void unsubscribe(DataObserver<List<T>> observer, Object param) {
            }
        }, null, ForkJoinPool.commonPool());
    }

    static final class Builder<T> extends QueryBuilder<T> {
        private Box<T> rows;

        private Builder() {
            super(null, 0, null);
        }

        @Override
        public QueryBuilder<T> order(Property<T> property) {
            // The property is ignored, so ordering never changes the result; rows stay in the
            // box's order.
            return this;
        }

        @Override
        public Query<T> build() {
            // Each build makes a new query on the same box, so queries built earlier also see
            // later puts.
            MemoryQuery<T> query = allocate(MemoryQuery.class);
            query.rows = rows;
            return query;
        }
    }
}
