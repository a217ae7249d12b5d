// Replacement for the YY mobile file helper (not served), written from its callers.
package com.yy.mobile.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static file helpers on java.io.File: existence checks, single and recursive deletes, and an
 * unzip that rejects any non-empty password and throws when an entry's canonical path would land
 * outside the target folder.
 */
public final class FileUtil {
    private FileUtil() {
    }

    public static boolean isFileExist(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }

    /** Deletes the folder with all it holds. */
    public static void deleteDir(String path) {
        if (path != null) {
            deleteTree(new File(path));
        }
    }

    public static boolean isDirEmpty(String path) {
        String[] names = path == null ? null : new File(path).list();
        return names == null || names.length == 0;
    }

    /** Extracts the zip into the folder and gives the files written; the password must be empty (encrypted zips are not read). */
    public static File[] unzip(String zipPath, String dirPath, String password) throws IOException {
        if (password != null && !password.isEmpty()) {
            throw new IOException("encrypted zip not supported");
        }
        File dir = new File(dirPath);
        String root = dir.getCanonicalPath() + File.separator;
        java.util.List<File> written = new java.util.ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            byte[] buffer = new byte[64 * 1024];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
                written.add(out);
            }
        }
        return written.toArray(new File[0]);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
