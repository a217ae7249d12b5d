package com.bi.basesdk.util;

import android.text.TextUtils;

import java.io.File;

/**
 * Path checks.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * True when path names a file that exists.
     */
    public static boolean isValidPath(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
