package com.bi.minivideo;

import com.bi.baseapi.service.objectbox.IObjectBoxService;
import com.bi.basesdk.service.ServiceManager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import io.objectbox.Box;
import io.objectbox.MemoryBox;

/**
 * Tests' drafts store: ObjectBox boxes kept in memory (get, put, remove, getAll by the entity's
 * id field), so that no test needs the store's native library. install() puts it in the
 * ServiceManager in place of ObjectBoxServiceImpl.
 */
public final class MemoryBoxes implements IObjectBoxService {
    private static final MemoryBoxes INSTANCE = new MemoryBoxes();
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();

    public static void install() {
        ServiceManager.getInstance().register(IObjectBoxService.class, INSTANCE);
        // The click guards keep the last click time in statics, while each test's clock starts
        // again (at 100 ms): a test starts with no last click, one long before its clock's start.
        try {
            java.lang.reflect.Field last = com.yy.mobile.util.CommonUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, Long.MIN_VALUE / 2);
            last = com.bi.minivideo.utils.FastClickUtils.class.getDeclaredField("lastClick");
            last.setAccessible(true);
            last.setLong(com.bi.minivideo.utils.FastClickUtils.INSTANCE, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void start(Context context) {
    }

    @Override
    public void stop() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> getBox(Class<T> entityClass) {
        return (Box<T>) boxes.computeIfAbsent(entityClass, c -> MemoryBox.create());
    }
}
