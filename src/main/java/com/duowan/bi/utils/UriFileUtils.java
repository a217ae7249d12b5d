package com.duowan.bi.utils;

import android.net.Uri;

import java.io.File;

/**
 * The file of a picture's uri: the local file, or the image cache's copy of a web picture.
 */
public class UriFileUtils {

    public static File getFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return CommonUtils.getFile(uri.getPath());
        }
        return CommonUtils.getCachedFile(uri.toString());
    }
}
