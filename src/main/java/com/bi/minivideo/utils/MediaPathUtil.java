package com.bi.minivideo.utils;

import com.bi.minivideo.storage.AppFileStorage;

import java.io.File;

/**
 * Where the files of a resource type (1 recorded video, 2 imported video, ...) are kept.
 */
public class MediaPathUtil {

    public static String getResourcePath(int resourceType) {
        File dir = new File(AppFileStorage.getRootDir(), "resource" + File.separator + resourceType);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
