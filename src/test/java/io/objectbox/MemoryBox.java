/*
 * Lets tests use ObjectBox's Box API without native storage. create() allocates the object without
 * running any constructor or field initializer, so only the methods overridden here can be relied
 * on. Rows live in a LinkedHashMap keyed by the entity's public id field. put numbers new entities
 * from a counter, get, remove and count read that map, and query() passes the box to MemoryQuery,
 * whose find reads getAll. Each data method synchronizes on the box.
 */
package io.objectbox;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tests' ObjectBox box kept in memory, made without a store (its constructor would need one
 * and the native library): get, put, remove and getAll by the entity's id field; query() gives a MemoryQuery. An entity with
 * a ToMany is attached to the MemoryBoxStore when put; its relation's entries are its list's.
 */
public class MemoryBox<T> extends Box<T> {
    private Map<Long, T> rows;
    private long nextId;

    /**
     * create() never calls this constructor; it is present only because Box has no no-argument
     * constructor.
     */
    MemoryBox() {
        super(null, null);
    }

    @SuppressWarnings("unchecked")
    public static <T> MemoryBox<T> create() {
        try {
            // allocateInstance skips constructors and initializers. That is why rows is assigned
            // here, while nextId keeps its default 0.
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            MemoryBox<T> box = (MemoryBox<T>) ((sun.misc.Unsafe) f.get(null)).allocateInstance(MemoryBox.class);
            box.rows = new LinkedHashMap<>();
            return box;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field idField(Object entity) throws NoSuchFieldException {
        // getField finds only public fields, inherited ones included. An entity without a public
        // id ends in an IllegalStateException from put.
        Field f = entity.getClass().getField("id");
        f.setAccessible(true);
        return f;
    }

    @Override
    public synchronized T get(long id) {
        return rows.get(id);
    }

    @Override
    public synchronized List<T> getAll() {
        return new ArrayList<>(rows.values());
    }

    @Override
    public synchronized long count() {
        return rows.size();
    }

    @Override
    public synchronized long put(T entity) {
        try {
            Field f = idField(entity);
            long id = f.getLong(entity);
            // An id of 0 marks a new entity. On an empty box, two new entities get ids 1 and 2 and
            // have them written back into their id fields. An entity put with id 5 is stored under
            // 5 as given.
            if (id == 0) {
                id = ++nextId;
                f.setLong(entity, id);
            }
            // Putting an existing id replaces the entity, and LinkedHashMap keeps the key's first
            // insertion position, so getAll's order does not change.
            rows.put(id, entity);
            attachStore(entity);
            return id;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void attachStore(Object entity) throws IllegalAccessException {
        // Looks only at fields declared on the entity's own class. The first ToMany field found
        // ends the search, whether or not the class declares __boxStore.
        for (Field f : entity.getClass().getDeclaredFields()) {
            if (f.getType() == io.objectbox.relation.ToMany.class) {
                try {
                    Field store = entity.getClass().getDeclaredField("__boxStore");
                    store.setAccessible(true);
                    store.set(entity, MemoryBoxStore.INSTANCE);
                } catch (NoSuchFieldException e) {
                    // not a relation owner
                }
                return;
            }
        }
    }

    @Override
    public List<T> internalGetRelationEntities(int sourceEntityId, int relationId, long key, boolean backlink) {
        // Every relation lookup answers an empty list, so a ToMany holds only what was added to it
        // in memory.
        return new ArrayList<>();
    }

    @Override
    public io.objectbox.query.QueryBuilder<T> query() {
        return io.objectbox.query.MemoryQuery.builder(this);
    }

    @Override
    public synchronized boolean remove(long id) {
        return rows.remove(id) != null;
    }

    @Override
    public synchronized boolean remove(T entity) {
        // Removes the first stored value equal to the entity by equals, whatever its id.
        return rows.values().remove(entity);
    }

    @Override
    public synchronized void removeAll() {
        rows.clear();
    }
}
