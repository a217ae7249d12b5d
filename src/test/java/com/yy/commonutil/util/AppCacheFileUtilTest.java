/*
 * Checks where AppCacheFileUtil.getCacheFile places three cache types and that it creates them.
 * TEMP must sit under the external cache dir with a .nomedia file inside, LOCALVIDEOEDIT under
 * internal files, and UPGRADE must be a directory with no .nomedia file.
 */
package com.yy.commonutil.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each cache type gets its folder under its storage, hidden from media scans where it says so. */
@RunWith(RobolectricTestRunner.class)
public class AppCacheFileUtilTest {

    @Test
    public void foldersAreMadeUnderTheirStorage() {
        File temp = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.TEMP);
        assertEquals(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "temp"), temp);
        // A .nomedia file tells Android's media scanner to skip the folder. Here it must exist as
        // a regular file, not a directory.
        assertTrue(new File(temp, ".nomedia").isFile());

        File edit = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.LOCALVIDEOEDIT);
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "localVideoEdit"), edit);
        assertTrue(edit.isDirectory());

        File upgrade = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.UPGRADE);
        assertTrue(upgrade.isDirectory());
        assertFalse(new File(upgrade, ".nomedia").exists());
    }
}
