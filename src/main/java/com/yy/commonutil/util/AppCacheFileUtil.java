/*
 * Maps named cache folders to directories on device storage. Each CacheFileType pairs a subfolder
 * name with a storage Category, and the Category resolves a base directory through
 * RuntimeContext's application context, so RuntimeContext.init must run first. getCacheFile
 * resolves the base, creates it, then creates the subfolder, and drops a .nomedia file into a new
 * subfolder when the type asks for one. It returns null when the base cannot be resolved or
 * created.
 */
package com.yy.commonutil.util;

import android.content.Context;
import android.os.Environment;

import com.yy.commonutil.system.RuntimeContext;

import java.io.File;
import java.io.IOException;

import tv.athena.klog.api.KLog;

/**
 * 获取缓存目录
 */
public class AppCacheFileUtil {

    private static Context getAppContext() {
        return RuntimeContext.getAppContext();
    }

    /**
     * Each constant fixes the subfolder name, the storage area that holds it and whether a newly
     * created folder is hidden from media scanning. toString returns the folder name.
     */
    public enum CacheFileType {
        /** 临时文件夹 */
        TEMP("temp", Category.SDAndrCache, true),
        /** 数据缓存 */
        DATA("data", Category.SDAndrCache, true),
        /** 图片缓存 */
        FRESCO("fresco", Category.SDAndrCache, true),
        /** app生成的结果视频 */
        MATERIAL_RESULT_VIDEO("result_video", Category.SDDCIMExtStorage, false),
        /** app生成的结果图片 */
        MATERIAL_RESULT_IMAGE("result_image", Category.SDDCIMExtStorage, false),
        /** 更新包缓存 */
        UPGRADE("upgrade", Category.SDAndrCache, false),
        TakePhotoImg("images", Category.SDAndrCache, true),

        ClipFace("clipface", Category.SDAndrCache, true),

        /** 存放本地视频的缓存目录 */
        LOCALVIDEO(".localVideo", Category.SDAndrCache, true),
        LOCALVIDEOEDIT("localVideoEdit", Category.DataFiles, true),
        LOCALVIDEOLIBFONT(".localVideoLibFont", Category.SDAndrCache, true),
        WATEREFFECT(".waterEffect", Category.SDAndrCache, true),
        WALLPAPER_FLOW_MUSIC("wallpaper_flow_music", Category.SDAndrCache, true),
        /** 视频分段缓存 */
        SEGMENT_CACHE("segment_cache", Category.SDAndrCache, true),
        /** 歌词文件 */
        LYRIC("lyric", Category.SDAndrCache, true);


        private String mDirName;
        private Category category;

        /**
         * When true, getCacheFile writes .nomedia into the folder at the moment it creates it, so
         * Android's media scanner skips its contents. A folder that already exists never gets one
         * added later.
         */
        private boolean noMedia;

        CacheFileType(String dirName, Category category, boolean noMedia) {
            mDirName = dirName;
            this.category = category;
            this.noMedia = noMedia;
        }

        public String getDirName() {
            return mDirName;
        }

        /**
         * Returns null when category is null. Several categories also return null themselves when
         * external storage is not mounted.
         */
        public File cacheDir() {
            return category == null ? null : category.cacheDir();
        }

        public Category getCategory() {
            return category;
        }

        @Override
        public String toString() {
            return mDirName;
        }

        /**
         * Each constant resolves a base directory through the application context or Environment.
         * Most external-storage constants give null when the storage state is not MEDIA_MOUNTED.
         */
        private enum Category {
            /** 外部存储 android包目录下 cache */
            SDAndrCache {
                @Override
                File cacheDir() {
                    File cache;
                    // 在这里，如果sd卡不可用或者是已经取出来的(ejectable)，
                    // 那么无法获取外部目录
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED) || !Environment.isExternalStorageRemovable()) {
                        cache = getAppContext().getExternalCacheDir();
                    } else {
                        cache = getAppContext().getCacheDir();
                    }
                    return cache;
                }
            },
            /** 外部存储 android包目录下 files */
            SDAndrFiles {
                @Override
                File cacheDir() {
                    File cache = null;
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        cache = getAppContext().getExternalFilesDir(null);
                    }
                    return cache;
                }
            },
            /** 应用数据目录*/
            DataCache {
                @Override
                File cacheDir() {
                    return getAppContext().getCacheDir();
                }
            },
            /** 应用数据目录*/
            DataFiles {
                @Override
                File cacheDir() {
                    return getAppContext().getFilesDir();
                }
            },
            /** 外部存储 */
            SDExtStorage {
                @Override
                File cacheDir() {
                    File cache = null;
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        cache = Environment.getExternalStorageDirectory();
                    }
                    return cache;
                }
            },
            /**
             * Resolves to the shared public DCIM folder. The result video and image types that use
             * it set noMedia to false, so their files stay visible to the media scanner.
             */
            SDDCIMExtStorage {
                @Override
                File cacheDir() {
                    File cache = null;
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        cache = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    }
                    return cache;
                }
            };

            abstract File cacheDir();
        }
    }

    /**
     * Example: for FRESCO the base is the app's external cache directory, and the result is that
     * directory plus "/fresco". The folder is created on first call and gets a .nomedia file.
     */
    public static File getCacheFile(CacheFileType cacheType) {
        File cacheDir = cacheType.cacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Only SDExtStorage is nested one level deeper, under a "Biu" folder at the storage root.
        // Every other category uses its base directory as it stands.
        if (cacheType.getCategory() == CacheFileType.Category.SDExtStorage) {
            cacheDir = new File(cacheType.cacheDir(), "Biu");
        } else {
            cacheDir = cacheType.cacheDir();
        }
        // A base directory that is missing and cannot be created makes the whole call return null.
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                KLog.warn("AppCacheFileUtil", "getCacheFile cache.mkdirs failed");
                return null;
            }
        }

        cacheDir = new File(cacheDir, cacheType.getDirName());
        // If the subfolder cannot be created, the failure is only logged and the path is still
        // returned, so callers may get a File that does not exist.
        if (!cacheDir.exists()) {
            if (cacheDir.mkdirs()) {
                if(cacheType.noMedia) {
                    createNoMediaFile(cacheDir);
                }
            } else  {
                KLog.warn("AppCacheFileUtil", "getCacheFile mkdirs failed :" + cacheDir.getAbsolutePath());
            }
        }
        return cacheDir;
    }

    /**
     * A null directory is ignored and an existing .nomedia is left alone. An IOException is logged
     * and not rethrown, so the caller's folder setup still succeeds.
     */
    public static void createNoMediaFile(File cacheDir) {
        if(cacheDir != null) {
            File noMediaFile = new File(cacheDir, ".nomedia");
            if (!noMediaFile.exists()) {
                try {
                    boolean b = noMediaFile.createNewFile();
                    KLog.info("AppCacheFileUtil", "Create Nomedia Filed Success?" + b);
                } catch (IOException e) {
                    KLog.error("AppCacheFileUtil", "Create Nomedia Filed Failed!", e, new Object[0]);
                }
            }
        }
    }
}
