package com.bi.minivideo.utils;

import com.bi.minivideo.storage.AppFileStorage;

import java.io.File;

/**
 * Files of the app kept by kind: <root>/<dirName>/<fileName>.
 */
public class StorageUtils {

    /**
     * Creates the folder when needed.
     */
    public static String getFilePath(String dirName, String fileName) {
        File dir = new File(AppFileStorage.getRootDir(), dirName);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        return new File(dir, fileName).getAbsolutePath();
    }
}
