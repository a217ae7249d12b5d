/*
 * Caches per-segment bitmaps derived from a source image as PNG files in the segment cache
 * directory. getSegmentFile builds each file name from the segment index plus a hash of the
 * source's absolute path, size and modification time. A changed source therefore maps to a new
 * name, and its old entries no longer match. saveSegmentImage trims old entries before writing,
 * loadSegmentImage reads back under the same name, and isSegmentFile recognises files that live in
 * this cache.
 */
package com.yy.bi.videoeditor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.yy.bi.videoeditor.services.VeServices;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import tv.athena.klog.api.KLog;

public class SegmentCacheUtils {
    private static final int MAX_SEGMENT_CACHE_COUNT = 12;
    private static final int PNG_COMPRESS_QUALITY = 100;
    private static final String TAG = "SegmentCacheUtils";

    /**
     * 生成分镜缓存目录地址
     */
    @Nullable
    public static File getSegmentCacheDir() {
        return VeServices.getInstance().getCacheSrv().getSegmentCacheDir();
    }

    /**
     * 读取备份的分镜图
     */
    public static Bitmap loadSegmentImage(Uri imgPath, int index) {
        // Returns null when the cache file cannot be named, does not exist, or fails to decode.
        File imageBackFile = SegmentCacheUtils.getSegmentFile(imgPath, index);
        if (imageBackFile != null && imageBackFile.exists()) {
            try (FileInputStream fis = new FileInputStream(imageBackFile)) {
                return BitmapFactory.decodeStream(fis);
            } catch (Exception e) {
                KLog.error(TAG, "getBackupSegmentImage error", e);
            }
        }
        return null;
    }

    /**
     * 清理缓存
     */
    private static void trimCache() {

        File cacheDir = getSegmentCacheDir();
        if (cacheDir == null) {
            return;
        }

        final String prefix = getBasePrefix();

        // Only nonempty files with the seg prefix count toward the limit, and they are ordered
        // oldest first by modification time.
        File[] files = cacheDir.listFiles(pathname -> {
            return pathname.length() > 0 && pathname.getName().startsWith(prefix);
        });
        Arrays.sort(files, (f1, f2) -> {
            return Long.compare(f1.lastModified(), f2.lastModified());
        });
        // Leaves room for the file about to be written. With 15 files, 15 - 12 + 1 = 4 of the
        // oldest are deleted, 11 remain and the save makes 12; with 11 or fewer, the count is zero
        // or negative and nothing is deleted.
        int itemCountNeedDelete = files.length - MAX_SEGMENT_CACHE_COUNT + 1;
        for (int i = 0; i < itemCountNeedDelete; i++) {
            File file = files[i];
            file.delete();
        }
    }

    /**
     * 备份分镜图
     */
    public static void saveSegmentImage(Uri imgPath, Bitmap cacheBmp, int index) {
        if (cacheBmp == null) {
            return;
        }
        File imageBackFile = SegmentCacheUtils.getSegmentFile(imgPath, index);
        if (imageBackFile == null) {
            return;
        }
        // Trimming runs before the write, so the new file is never among those deleted.
        trimCache();

        try (FileOutputStream fos = new FileOutputStream(imageBackFile)) {
            cacheBmp.compress(Bitmap.CompressFormat.PNG, PNG_COMPRESS_QUALITY, fos);
        } catch (Exception e) {
            KLog.error(TAG, "backupSegmentImage error", e);
        }

    }

    @Nullable
    static public File getSegmentFile(Uri imgPath, int index) {
        // Returns null when the Uri is null, no cache directory is available, the source file is
        // missing or unreadable, or the hash is empty; the directory is created on demand.
        if (imgPath == null) {
            return null;
        }
        File cacheDir = getSegmentCacheDir();
        if (cacheDir == null) {
            KLog.error(TAG, "SegmentCacheDir is null, segment image can not be cache!");
            return null;
        }
        cacheDir.mkdirs();

        File srcImgFile = new File(imgPath.getPath());
        if (!srcImgFile.exists() || !srcImgFile.canRead()) {
            return null;
        }
        long fileModifyTime = srcImgFile.lastModified();
        long fileSize = srcImgFile.length();
        String hashImgName = HashUtil.hash(srcImgFile.getAbsolutePath() + "_" + fileSize + "_" + fileModifyTime);

        if (TextUtils.isEmpty(hashImgName)) {
            return null;
        }

        // Index 3 gives a name of the form seg3_ followed by the hash and .png.
        String indexedPrefix = getIndexedPrefix(index);
        return new File(cacheDir, indexedPrefix + hashImgName + ".png");
    }

    /**
     * Requires an existing regular file whose name starts with seg and whose absolute path starts
     * with the cache directory's path.
     */
    public static boolean isSegmentFile(String imagePath) {
        if (imagePath == null) {
            return false;
        }

        File imgFile = new File(imagePath);
        if (!imgFile.exists() || !imgFile.isFile()) {
            return false;
        }
        File cacheDir = getSegmentCacheDir();
        if (cacheDir == null) {
            return false;
        }
        if (!imgFile.getName().startsWith(getBasePrefix())) {
            return false;
        }
        String cacheDirPath = cacheDir.getAbsolutePath();
        return imgFile.getAbsolutePath().startsWith(cacheDirPath);

    }

    /**
     * 生成给定索引位的缓存文件前缀。
     */
    public static String getIndexedPrefix(int index) {
        return getBasePrefix() + index + "_";
    }

    public static String getBasePrefix() {
        return "seg";
    }
}
