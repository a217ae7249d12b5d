// Replacement for the YY mobile file helper (not served), written from its callers.
package com.yy.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** File names and paths, copies, the app's temp and image folders. */
public final class YYFileUtils {
    private static final String TAG = "YYFileUtils";

    private YYFileUtils() {
    }

    public static boolean isFileExisted(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /** The last part of the path. */
    public static String getFileName(String path) {
        return path == null ? "" : new File(path).getName();
    }

    /** The file name's extension with its dot (".jpg"); "" when it has none. */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /** The folder part of a path, without the trailing separator. */
    public static String getDirOfFilePath(String path) {
        return BasicFileUtils.getDirOfFilePath(path);
    }

    private static File tempDir(Context context) {
        File dir = new File(context.getCacheDir(), "temp");
        dir.mkdirs();
        return dir;
    }

    /** A file of that name in the app's temp folder (made if missing); the file itself is not created. */
    public static File getTempFile(Context context, String name) {
        return new File(tempDir(context), name);
    }

    /** Whether the path lies in the app's temp folder. */
    public static boolean isTempFile(Context context, String path) {
        if (path == null) {
            return false;
        }
        String dir = tempDir(context).getAbsolutePath() + File.separator;
        return new File(path).getAbsolutePath().startsWith(dir);
    }

    /** Where a copy of the image is kept in the app's image folder (made if missing). */
    public static String getYYImageFileLocalPath(String path) {
        File dir = new File(BasicConfig.getInstance().getRootDir(), "image");
        dir.mkdirs();
        return new File(dir, getFileName(path)).getAbsolutePath();
    }

    /** Copies src over dst (making dst's folder); false when that fails. */
    public static boolean copyFile(String src, String dst) {
        if (src == null || dst == null) {
            return false;
        }
        File out = new File(dst);
        File parent = out.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            MLog.error(TAG, "copy %s to %s failed", e, src, dst);
            return false;
        }
    }

    /** The whole file as UTF-8 text; null when it can't be read. */
    public static String readJsonData(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            MLog.error(TAG, "read %s failed", e, path);
            return null;
        }
    }

    /** Writes the bitmap to the path in the format and quality given; false when that fails. */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File out = new File(path);
        File parent = out.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream os = new FileOutputStream(out)) {
            return bitmap.compress(format, quality, os);
        } catch (IOException e) {
            MLog.error(TAG, "save bitmap to %s failed", e, path);
            return false;
        }
    }

    public static boolean removeFile(String path) {
        return path != null && new File(path).delete();
    }
}
