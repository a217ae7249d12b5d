package com.bi.minivideo.storage;

import com.yy.mobile.config.BasicConfig;

import java.io.File;

/**
 * Where the record and edit pages keep their files: under the app's root folder.
 */
public class AppFileStorage {

    public static String getRootDir() {
        return dir(BasicConfig.getInstance().getRootDir());
    }

    /**
     * Downloaded effect packages.
     */
    public static String getEffectDir() {
        return dir(new File(BasicConfig.getInstance().getRootDir(), "effect"));
    }

    /**
     * The drafts, one folder each.
     */
    public static String getDraftRootDir() {
        return dir(new File(BasicConfig.getInstance().getRootDir(), "draft"));
    }

    private static String dir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
