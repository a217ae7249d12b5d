/*
 * Supplies the video editor with its cache directories, each taken by type from the app's
 * cache-file utility. Only the temp directory has a fallback, which builds it under the
 * application context's cache dir.
 */
package com.dralavo.videoeditor;

import com.yy.commonutil.util.AppCacheFileUtil;
import com.yy.bi.videoeditor.interfaces.IVeCache;

import java.io.File;

import tv.athena.util.RuntimeInfo;

class CacheDirProviderImpl implements IVeCache {

    @Override
    public File getSegmentCacheDir() {
        return AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.SEGMENT_CACHE);
    }

    @Override
    public File getTempCacheDir() {
        File f = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.TEMP);
        // With no utility temp dir, the same ve_temp_cache subfolder is built under the context
        // cache dir, so a path is still returned; neither branch creates the folder on disk.
        if (f != null) {
            return new File(f, "ve_temp_cache");
        }
        return new File(RuntimeInfo.sAppContext.getCacheDir() + File.separator + "ve_temp_cache");
    }

    @Override
    public File getLyricDownloadCacheDir() {
        return AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.LYRIC);
    }


}
