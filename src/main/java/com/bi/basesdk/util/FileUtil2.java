/*
 * Static helpers that check, delete, copy and unzip files. Both unzip entry points open a stream,
 * pass it to unzip, close it in finally, and turn any IOException into -1. unzip resolves each
 * entry against the canonical destination directory and sends file entries to write. write creates
 * missing parent directories and copies the stream in 8 KB chunks.
 */
package com.bi.basesdk.util;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: checks, copies, deletes and unzipping.
 */
public final class FileUtil2 {

    private FileUtil2() {
    }

    /**
     * True when path names a file that exists and is not empty.
     */
    public static boolean isAvailable(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // isFile is false for directories and missing paths, and the length check rejects
        // zero-byte files.
        return file.isFile() && file.length() > 0;
    }

    public static long getFileSize(File file) {
        return file != null && file.isFile() ? file.length() : 0;
    }

    public static boolean delete(String path) {
        // File.delete returns false for a non-empty directory, so this removes only files and
        // empty directories.
        return path != null && new File(path).delete();
    }

    /**
     * Deletes what is inside the directory, and the directory too when deleteSelf.
     */
    public static void deleteDir(String path, boolean deleteSelf) {
        if (path == null) {
            return;
        }
        deleteRecursively(new File(path), deleteSelf);
    }

    /**
     * Children go first because a directory can be deleted only once it is empty. listFiles gives
     * null for a plain file, so a file path is removed only when deleteSelf is true.
     */
    private static void deleteRecursively(File file, boolean deleteSelf) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Everything below the top level is removed, whatever the caller passed for
                // deleteSelf.
                deleteRecursively(child, true);
            }
        }
        if (deleteSelf) {
            file.delete();
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do with it
            }
        }
    }

    /**
     * If src is missing, the FileInputStream constructor throws before the try, so there is
     * nothing to close. An existing dest is overwritten.
     */
    public static void copy(File src, File dest) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            write(in, dest);
        } finally {
            close(in);
        }
    }

    /**
     * Unzips the zip file into destDir; the number of files written, or -1 on failure.
     */
    public static int unzipFile(String zipPath, String destDir) {
        InputStream in = null;
        try {
            in = new FileInputStream(zipPath);
            return unzip(in, destDir);
        } catch (IOException e) {
            // This also covers an entry rejected by the directory check; files written before that
            // entry stay on disk.
            return -1;
        } finally {
            close(in);
        }
    }

    /**
     * Unzips the app asset into destDir; the number of files written, or -1 on failure.
     */
    public static int unzipFromAssets(Context context, String assetName, String destDir) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            return unzip(in, destDir);
        } catch (IOException e) {
            return -1;
        } finally {
            close(in);
        }
    }

    private static int unzip(InputStream in, String destDir) throws IOException {
        // The root is made canonical so that it compares like for like with each canonical entry
        // path.
        File root = new File(destDir).getCanonicalFile();
        int count = 0;
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File target = new File(root, entry.getName()).getCanonicalFile();
            // Example: with root /data/out, entry "../x" resolves to /data/x and throws. The
            // appended separator stops /data/outside from passing as a child of /data/out. An
            // entry that resolves to root itself, such as "./", also throws.
            if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                throw new IOException("zip entry outside the target dir: " + entry.getName());
            }
            if (entry.isDirectory()) {
                target.mkdirs();
            } else {
                // ZipInputStream.read returns -1 at the end of the current entry, so only this
                // entry's bytes are written. write leaves zip open for the next getNextEntry.
                write(zip, target);
                // Only files are counted; directory entries add nothing.
                count++;
            }
        }
        return count;
    }

    private static void write(InputStream in, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing file at dest.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(dest));
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Only the output is closed here; the input stream belongs to the caller.
            close(out);
        }
    }
}
