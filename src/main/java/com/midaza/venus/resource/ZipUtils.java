/*
 * Extracts every entry of a zip archive under a target directory, optionally inside a subdirectory
 * of it. Each entry path is resolved and checked with isInsideDir before anything is created.
 * Directory entries are simply made, while file entries are streamed into a sibling file ending in
 * .unzip and then renamed to their final name. Any failure throws and stops extraction, leaving
 * entries already written in place.
 */
package com.midaza.venus.resource;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    public static void unzip(String zipFilePath, String unzipDirPath) throws Exception {
        unzipToSubdir(zipFilePath, unzipDirPath, null);
    }

    /**
     * A null or empty subDir means no subdirectory. Containment is checked against unzipDirPath
     * rather than the subdirectory, so a subDir holding .. passes as long as the result still
     * resolves inside unzipDirPath.
     */
    public static void unzipToSubdir(String zipFilePath, String unzipDirPath, String subDir) throws Exception {
        File zipFile = new File(zipFilePath);
        if (!zipFile.exists()) {
            throw new Exception("zip file error");
        }
        ZipFile zf = new ZipFile(zipFile, ZipFile.OPEN_READ);
        try {
        for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = ((ZipEntry) entries.nextElement());
            String entryName = entry.getName();
            if (entry.isDirectory()) {
                File file;
                if (TextUtils.isEmpty(subDir)) {
                    file = new File(unzipDirPath + File.separator + entryName);
                } else {
                    file = new File(unzipDirPath + File.separator + subDir + File.separator + entryName);
                }
                // An entry that resolves to the target directory itself, such as ./, also fails,
                // because its canonical path lacks the trailing separator the check requires.
                if (!isInsideDir(file, unzipDirPath)) {
                    throw new Exception("illegal zip entry");
                }
                file.mkdirs();
                continue;
            }
            File file;
            File temp;
            if (TextUtils.isEmpty(subDir)) {
                file = new File(unzipDirPath + File.separator + entryName);
                temp = new File(unzipDirPath + File.separator + entryName + ".unzip");
            } else {
                file = new File(unzipDirPath + File.separator + subDir + File.separator + entryName);
                temp = new File(unzipDirPath + File.separator + subDir + File.separator + entryName + ".unzip");
            }
            if (!isInsideDir(file, unzipDirPath)) {
                throw new Exception("illegal zip entry");
            }
            // A file entry can come before any entry for its folder, so missing parents are
            // created here, and a failed mkdirs throws.
            if (!temp.getParentFile().exists()) {
                if (!temp.getParentFile().mkdirs()) {
                    throw new Exception("create folder file error");
                }
            }
            // Writing under the .unzip name keeps a half-written file from ever sitting under the
            // final name; if copying fails, the temporary file stays behind.
            OutputStream out = new BufferedOutputStream(new FileOutputStream(temp));
            try {
                InputStream inputStream = new BufferedInputStream(zf.getInputStream(entry));
                try {
                    byte[] buf1 = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buf1)) != -1) {
                        out.write(buf1, 0, len);
                        out.flush();
                    }
                } finally {
                    inputStream.close();
                }
            } finally {
                // The nested finally blocks close both streams even when reading or writing
                // throws, and the output is closed before the rename.
                out.close();
            }
            // renameTo reports failure by returning false instead of throwing, so the result is
            // checked; the .unzip file remains after such a failure.
            if (!temp.renameTo(file)) {
                throw new Exception("rename unzip file fail");
            }
        }
        } finally {
            // Closes the archive on every path, including the illegal-entry throws.
            zf.close();
        }
    }

    // guards against entry names such as "../x" escaping the target directory
    private static boolean isInsideDir(File file, String dirPath) throws IOException {
        // The trailing separator stops a sibling such as /data/out2 from passing as inside
        // /data/out. Canonical paths resolve .. segments and symbolic links before the comparison.
        String dir = new File(dirPath).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dir);
    }
}
