package io.objectbox;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Tests' store for the to-many relations of entities kept in a MemoryBox: made without its
 * constructor (which needs the native library). MemoryBox.put attaches it to an entity that has a
 * ToMany, so the list can apply its changes; they stay in the entity's list, in memory.
 */
final class MemoryBoxStore extends BoxStore {
    static final MemoryBoxStore INSTANCE = create();
    private Map<Class<?>, Box<?>> boxes;

    private MemoryBoxStore() {
        super(null);
    }

    private static MemoryBoxStore create() {
        try {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            MemoryBoxStore store = (MemoryBoxStore) ((sun.misc.Unsafe) f.get(null)).allocateInstance(MemoryBoxStore.class);
            store.boxes = new HashMap<>();
            return store;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        return (Box<T>) boxes.computeIfAbsent(entityClass, c -> MemoryBox.create());
    }

    @Override
    public void runInTx(Runnable runnable) {
        // the relation's changes are already in the entity's list
    }
}
