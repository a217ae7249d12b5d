// Replacement for the YY mobile basic file helper (not served), written from its callers.
package com.yy.mobile.util;

import java.io.File;

public final class BasicFileUtils {
    private BasicFileUtils() {
    }

    /** The folder part of a path, without the trailing separator; "" when the path names no folder. */
    public static String getDirOfFilePath(String path) {
        if (path == null) {
            return "";
        }
        int end = path.lastIndexOf(File.separatorChar);
        return end < 0 ? "" : path.substring(0, end);
    }

    public static boolean isFileExisted(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /** Deletes the folder with all it holds. */
    public static void removeDir(String path) {
        if (path != null && !path.isEmpty()) {
            removeTree(new File(path));
        }
    }

    private static void removeTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                removeTree(child);
            }
        }
        file.delete();
    }
}
