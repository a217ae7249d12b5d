/*
 * Unpacks a zip into a folder and reports the outcome to one static listener. setUnZipCallback has
 * to be called first, and the last listener set hears every later unpack, from any caller, on the
 * calling thread.
 */
package com.duowan.bi.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks downloaded material packages; the callback hears the end.
 */
public class UnZipUtil {

    public interface IUnZipCallback {
        void unZipComplete();

        void unZipError();
    }

    private static IUnZipCallback callback;

    public static void setUnZipCallback(IUnZipCallback unZipCallback) {
        callback = unZipCallback;
    }

    /**
     * Unpacks the zip into destDir (entries may not leave it).
     */
    public static void unZipResource(String zipPath, String destDir) {
        boolean ok = unzip(new File(zipPath), new File(destDir));
        // The listener is read once into a local, so a listener changed mid-call cannot switch
        // between the check and the call.
        IUnZipCallback cb = callback;
        if (cb != null) {
            if (ok) {
                cb.unZipComplete();
            } else {
                cb.unZipError();
            }
        }
    }

    private static boolean unzip(File zip, File destDir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Each entry's canonical path must start with the target's canonical path plus a
            // separator; an entry like "../x" resolves outside, which ends the unpack with false
            // and leaves any files already written in place.
            String root = destDir.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so each file gets only its own bytes.
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
