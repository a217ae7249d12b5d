/*
 * Extracts every entry of a zip archive into a folder, or into a named subfolder of it, creating
 * directories as needed. Extraction stops with an exception at the first entry that would resolve
 * outside the target folder.
 */
package com.yy.bi.videoeditor.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    /**
     * Extracts straight into cacheFolder with no subfolder.
     */
    public static void unzip(String zipFilePath, String cacheFolder) throws Exception {
        unzip(zipFilePath, cacheFolder, null);
    }

    public static void unzip(String zipFilePath, String cacheFolder, String folder) throws Exception {
        File src = new File(zipFilePath);
        if (!src.exists()) {
            throw new Exception("zip file error");
        }
        // The archive stays open for the whole loop and is closed in the finally block even when
        // an entry fails; files written before a failing entry stay on disk.
        ZipFile zipFile = new ZipFile(src, ZipFile.OPEN_READ);
        try {
        Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
        while (enumeration.hasMoreElements()) {
            ZipEntry entry = enumeration.nextElement();
            String entryName = entry.getName();
            // Reject entries whose path leaves the target folder.
            File baseDir = TextUtils.isEmpty(folder) ? new File(cacheFolder)
                    : new File(cacheFolder + File.separator + folder);
            String basePath = baseDir.getCanonicalPath();
            String entryPath = new File(baseDir, entryName).getCanonicalPath();
            // Canonical paths resolve .. and links. With base /c, an entry ../x.txt resolves to
            // /x.txt and is rejected, and the added separator stops /c2 from passing as a child of
            // /c.
            if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
                throw new Exception("zip entry path error");
            }
            if (entry.isDirectory()) {
                if (TextUtils.isEmpty(folder)) {
                    (new File(cacheFolder + File.separator + entryName)).mkdirs();
                } else {
                    (new File(cacheFolder + File.separator + folder
                            + File.separator + entryName)).mkdirs();
                }
                continue;
            }
            File target = null;
            if (TextUtils.isEmpty(folder)) {
                target = new File(cacheFolder + File.separator + entryName);
            } else {
                target = new File(cacheFolder + File.separator + folder
                        + File.separator + entryName);
            }

            // Entries can appear without their parent directory entries, so missing parents are
            // created here.
            if (!target.getParentFile().exists() && !target.getParentFile().mkdirs()) {
                throw new Exception("create folder file error");
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(target));
            try {
                BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
                try {
                    int read = 0;
                    // Copies in 1 KB chunks, flushing after each, and closes both streams even if
                    // copying throws.
                    byte[] buffer = new byte[1024 * 1];
                    while ((read = bis.read(buffer)) != -1) {
                        bos.write(buffer, 0, read);
                        bos.flush();
                    }
                } finally {
                    bis.close();
                }
            } finally {
                bos.close();
            }
        }
        } finally {
            zipFile.close();
        }
    }
}
