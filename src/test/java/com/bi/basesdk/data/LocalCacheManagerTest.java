/*
 * Checks LocalCacheManager's storage through DataCache: a saved answer is still loaded after
 * DataCache's copy is cleared, only under the flag it was saved with, and saving the entrance
 * items a second time leaves only the new list, keyed by position from 0.
 */
package com.bi.basesdk.data;

import static org.junit.Assert.assertEquals;

import com.bi.minivideo.main.camera.edit.model.EffectDataResult;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cached server answers come back from disk after memory is gone; a new entrance list replaces the old one. */
@RunWith(RobolectricTestRunner.class)
public class LocalCacheManagerTest {

    @Test
    public void savedAnswerIsRestoredFromDisk() {
        EffectDataResult result = new EffectDataResult();
        result.setCacheKey("effects");
        result.code = 3;
        result.msg = "kept";
        LocalCacheManager.getInstance().save(result, true);
        // Clearing with flag false drops only one copy; the load with true below must still find
        // the answer.
        DataCache.getInstance().clear(EffectDataResult.class, false);

        EffectDataResult restored = LocalCacheManager.getInstance().load("effects", EffectDataResult.class, true);
        assertEquals(3, restored.code);
        assertEquals("kept", restored.getMsg());
        // The same key loaded with the other flag gives null, so the answer was kept only under
        // the flag it was saved with.
        assertEquals(null, LocalCacheManager.getInstance().load("effects", EffectDataResult.class, false));
    }

    @Test
    public void entranceItemsReplaceTheEarlierList() {
        LocalCacheManager.getInstance().saveEntranceItems(Arrays.asList("a", "b", "c"), true);
        LocalCacheManager.getInstance().saveEntranceItems(Arrays.asList("d", "e"), true);
        // The map {0=d, 1=e} shows entries keyed by position; "c" from the first, longer list is
        // gone, so the old list was replaced rather than overwritten item by item.
        assertEquals("{0=d, 1=e}", DataCache.getInstance().getAll(String.class, true).toString());
    }
}
