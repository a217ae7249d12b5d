package com.duowan.bi.common.view.subsampling;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.UrlStringUtils;

import java.io.File;

/**
 * Where the long picture viewer keeps downloaded pictures.
 */
public class ImageFileUtils {

    static File cacheFile(String url) {
        return new File(CommonUtils.getCacheDir(CommonUtils.CacheFileType.TEMP), UrlStringUtils.toFileName(url));
    }

    /**
     * The downloaded (or image-cached) file of a picture, or null.
     */
    public static File getCachedFile(String url) {
        File file = cacheFile(url);
        return file.exists() ? file : CommonUtils.getCachedFile(url);
    }
}
