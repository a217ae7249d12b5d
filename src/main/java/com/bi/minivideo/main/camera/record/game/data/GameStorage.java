package com.bi.minivideo.main.camera.record.game.data;

import com.bi.minivideo.storage.AppFileStorage;
import com.yy.mobile.util.pref.CommonPref;

import java.io.File;

/**
 * Where expression packages live (<root>/game/zip/<md5>.zip, unpacked into <root>/game/<md5>),
 * and how many files each unpacked into, to tell a complete package from a broken one.
 */
public class GameStorage {
    private static final String KEY_UNZIP_COUNT = "game_unzip_file_count_";

    private static File root() {
        File dir = new File(AppFileStorage.getRootDir(), "game");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getZipPath(String md5) {
        File dir = new File(root(), "zip");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, md5 + ".zip").getAbsolutePath();
    }

    public static String getUnzipPath(String md5) {
        return new File(root(), String.valueOf(md5)).getAbsolutePath();
    }

    /**
     * The file the package's settings are kept in once it is in use; it counts as one of its
     * files.
     */
    public static String getContentPath(String md5) {
        return new File(getUnzipPath(md5), "content.json").getAbsolutePath();
    }

    public static void saveUnzipFileCount(String md5, int count) {
        CommonPref.instance().putInt(KEY_UNZIP_COUNT + md5, count);
    }

    public static boolean hasUnzipFileCount(String md5) {
        return CommonPref.instance().getInt(KEY_UNZIP_COUNT + md5, -1) >= 0;
    }

    public static int getUnzipFileCount(String md5) {
        return CommonPref.instance().getInt(KEY_UNZIP_COUNT + md5, -1);
    }

    /**
     * The number of files under the folder, at any depth.
     */
    public static int getFileCount(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return 0;
        }
        int count = 0;
        for (File file : files) {
            count += file.isDirectory() ? getFileCount(file.getAbsolutePath()) : 1;
        }
        return count;
    }
}
