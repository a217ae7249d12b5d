/*
 * File-system helpers for the editor: choosing a cache folder, reading and writing text, copying
 * files, streams and assets, unzipping into a folder, deleting files and folder trees, checking
 * types by name, and hashing files. Methods that write first make missing parent folders through
 * makeDir or prepareFile, and copyStream is the shared byte loop used by the asset copies and by
 * BitmapUtils. Most methods catch failures, log them through KLog and report false or null;
 * copyFile and copyStream throw IOException instead, and closeQuietly is the cleanup called in
 * finally blocks here and in BitmapUtils.
 */
package com.yy.bi.videoeditor.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jetbrains.annotations.NotNull;

import tv.athena.klog.api.KLog;

public class FileUtils2 {

    /**
     * Uses the external cache when storage is mounted or not removable and the external cache is
     * available, otherwise the internal cache.
     */
    public static File getDiskCacheDir(Context context) {
        final String cachePath;
        File externalCacheDir;
        // The cache folder is fetched inside the condition, so getExternalCacheDir is asked for
        // only when the storage check passes, and a null result still falls back.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable())
                && (externalCacheDir = context.getExternalCacheDir()) != null) {
            cachePath = externalCacheDir.getPath();
        } else {
            KLog.info("VeFileUtils", "getDiskCacheDir: Environment.MEDIA_MOUNTED is false");
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath);
    }

    public static boolean fileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            KLog.warn("VeFileUtils", "fileExists() filePath is empty");
            return false;
        }
        File dir = new File(filePath);
        return dir.exists();
    }

    public static String readAsString(String filePath) {
        File file = TextUtils.isEmpty(filePath) ? null : new File(filePath);
        if (file == null || !file.exists()) {
            KLog.warn("VeFileUtils", "readAsString: targetFile is not exist");
            return null;
        }

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // readLine drops line breaks, so a file holding "a", a newline and "b" reads as "ab";
            // a missing file, empty path or read error gives null.
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            KLog.error("VeFileUtils", "readAsString failed", e);
        }

        return null;
    }
    /**
     * 解压压缩包
     * @param zipPath 压缩包的全路径名称
     * @param descDir 解压路径（字符串）
     */
    public static void unZip(String zipPath, String descDir) {
        File pathFile = null;
        // The trailing slash lets entry names be appended directly, so "out" and "a.txt" form
        // "out/a.txt".
        if (!descDir.endsWith("/")){
            descDir += "/";
        }
        File file = new File(descDir);
        // File drops the trailing slash, so this is the folder above descDir; descDir itself and
        // entry subfolders are made per entry further down.
        file = file.getParentFile();
        if (file != null && !file.exists()){
            file.mkdirs();
        }

        byte[] buf = new byte[4 * 1024];
        int readedBytes;
        FileOutputStream out = null;
        ZipInputStream inZip = null;
        try {
            inZip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
            // entries must stay inside the target folder
            String canonicalDescDir = new File(descDir).getCanonicalPath() + File.separator;
            ZipEntry zipEntry;
            String szName = "";
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                String destPath = descDir + szName;
                pathFile = new File(destPath);
                // With descDir "/x/out", an entry "../a.txt" resolves to "/x/a.txt" and is
                // skipped; the separator appended to the canonical path keeps a sibling like
                // "/x/out2" from passing the prefix test.
                if (!pathFile.getCanonicalPath().startsWith(canonicalDescDir)) {
                    inZip.closeEntry();
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    pathFile.mkdirs();
                } else {
                    //获取文件的输出流
                    File parent = pathFile.getParentFile();
                    // Made for each file entry, since an archive need not list a folder before the
                    // files inside it.
                    if (!parent.exists())
                        parent.mkdirs();
                    out = new FileOutputStream(pathFile);
                    //读取（字节）字节到缓冲区
                    while ((readedBytes = inZip.read(buf)) > 0) {
                        out.write(buf, 0, readedBytes);
                    }
                    out.flush();
                    // Each entry's stream is closed before the next opens; the finally block only
                    // closes one left open by an exception.
                    out.close();
                }
                inZip.closeEntry();
            }
            inZip.close();
        } catch (Exception e) {
            // A failure stops extraction and is only logged, so entries written before it stay on
            // disk.
            KLog.error("VeFileUtils", "unZip failed,", e);
        } finally {
            closeQuietly(out);
            closeQuietly(inZip);
        }
    }

    public static boolean deleteFile(File file) {
        boolean ret = false;

        // A missing file returns false, since the fallback below also requires the file to exist.
        if (file.exists()) {
            ret = file.delete();
        }

        if (!ret) {

            if (file.isFile()) {

                if (file.exists()) {
                    // Fallback: rename to the same path followed by the current millisecond time
                    // and delete that name; the rename result is not checked, so if it fails the
                    // delete of the new name returns false.
                    File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
                    file.renameTo(to);
                    ret = to.delete();
                }
            }
        }

        return ret;
    }

    public static boolean copyFile(String srcFilePath, String dstFilePath) throws IOException {
        if (srcFilePath == null || dstFilePath == null) {
            KLog.warn("VeFileUtils", "copyFile failed, srcFile == null || dstFile == null");
            return false;
        }
        return copyFile(new File(srcFilePath), new File(dstFilePath));
    }


    /**
     * 复制文件
     */
    public static boolean copyFile(File srcFile, File dstFile) throws IOException {
        // Missing folders above dstFile are created, via makeDir.
        if (srcFile == null || dstFile == null || !srcFile.exists()) {
            KLog.warn("VeFileUtils", "copyFile failed, srcFile == null || dstFile == null || !srcFile.exists()");
            return false;
        }

        File parent = dstFile.getParentFile();
        makeDir(parent);

        // dstFile is overwritten if it exists; read and write errors propagate as IOException, and
        // true is returned only after the whole file is copied and flushed.
        try (FileInputStream input = new FileInputStream(srcFile);
             OutputStream output = new FileOutputStream(dstFile);) {
            byte[] buf = new byte[4096];
            int bytesRead;
            while ((bytesRead = input.read(buf)) != -1) {
                output.write(buf, 0, bytesRead);
            }
            output.flush();
            return true;
        }
    }

    /**
     * get the file extension
     *
     * @param defaultExt when cann't find the actual one
     */
    public static String getFileExtension(String filePath, String defaultExt) {
        if (TextUtils.isEmpty(filePath)) {
            KLog.warn("VeFileUtils", "getFileExtension() filePath is empty");
            return defaultExt;
        }

        int index = filePath.lastIndexOf(".");
        // The dot must come after the last '/' and not at index 0, so "a/b.mp4" gives ".mp4" with
        // its dot, while ".nomedia" and "dir.v2/file" give defaultExt.
        if (index > 0 && index > filePath.lastIndexOf('/')) {
            return filePath.substring(index);
        }

        return defaultExt;
    }

    public static boolean writeString(@NotNull String filePath, String content) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        makeDir(parent);

        // FileWriter truncates any existing file; a null content throws inside the try, so it is
        // logged and false returned after the file has been emptied.
        try (BufferedWriter br = new BufferedWriter(new FileWriter(file))) {
            br.write(content, 0, content.length());
            br.flush();
            return true;
        } catch (Exception e) {
            KLog.error("VeFileUtils", "readAsString failed", e);
        }
        return false;
    }

    /**
     * Neither stream is flushed or closed here; the caller owns both and must close them.
     */
    public static void copyStream(InputStream from, OutputStream to) throws IOException {
        byte[] buf = new byte[4096];
        int c;
        while (true) {
            c = from.read(buf);
            if (c == -1) {
                break;
            }
            to.write(buf, 0, c);
        }
    }

    /**
     * Creates the folder together with any missing parent folders.
     */
    public static void makeDir(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * create the folder if it does not exist
     */
    public static void ensureFolderExists(String dir) {
        if (TextUtils.isEmpty(dir)) {
            KLog.warn("VeFileUtils", "ensureFolderExists() dir is empty");
            return;
        }

        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    /**
     * Depth-first: children go first so the folder is empty when its delete runs; files go through
     * deleteFile for its rename fallback, and the folder's own delete result is ignored.
     */
    public static void deleteRecursively(File dir) {
        if (dir != null && dir.exists()) {
            if (dir.isFile()) {
                deleteFile(dir);
            } else if (dir.isDirectory()) {
                // listFiles returns null on an I/O error, in which case only the folder delete is
                // tried.
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        deleteRecursively(file);
                    }
                }
                dir.delete();
            }
        }
    }

    /**
     * Null is ignored and close errors are only logged, so a finally block can call it for every
     * stream without masking the real result.
     */
    public static void closeQuietly(Closeable closeable){
        if(closeable != null){
            try {
                closeable.close();
            } catch (Exception e){
                KLog.warn("VeFileUtils", "safeClose failed", e);
            }
        }
    }

    /**
     * The bitmap is neither recycled nor changed; the result is what Bitmap.compress returns, and
     * any exception becomes false.
     */
    public static boolean compressBitmap(Bitmap bitmap, String savePath, Bitmap.CompressFormat compressFormat, int quality) {
        if (TextUtils.isEmpty(savePath)) {
            KLog.warn("VeFileUtils", "compressBitmap failed, savePath is empty");
            return false;
        }
        File file = new File(savePath);
        makeDir(file.getParentFile());

        try (FileOutputStream output = new FileOutputStream(file);) {
            boolean compressed = bitmap.compress(compressFormat, quality, output);
            output.flush();
            return compressed;
        } catch (Exception e) {
            KLog.error("VeFileUtils", "compressBitmap failed", e);
        }

        return false;
    }

    public static void copyAssetsAndUnZip(Context context, String fileName, String savePath) {
        File file = new File(savePath);
        if (file != null && !file.exists()) {
            file.mkdirs();
        }

        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            // Listing the asset root only checks that assets can be read; the list is not searched
            // for fileName.
            files = assetManager.list("");
        } catch (IOException e) {
            KLog.error("VeFileUtils", "copyAssetsAndUnZip failed,", e);
        }
        if (files == null) return;

        FileOutputStream output = null;
        InputStream in = null;
        try {
            in = assetManager.open(fileName);

            // The asset is copied to savePath/fileName and then unzipped into savePath, so the
            // archive copy stays beside its extracted files.
            File zipFile = new File(savePath, fileName);
            output = new FileOutputStream(zipFile);
            //文件拷贝
            copyStream(in, output);

            unZip(zipFile.getPath(), savePath);
        }catch (IOException e) {
            KLog.error("VeFileUtils", "copyAssetsAndUnZip failed, " + fileName, e);
        } finally {
            FileUtils2.closeQuietly(in);
            FileUtils2.closeQuietly(output);
        }
    }

    /** Makes the file's parent folders, so a stream can then write the file. */
    public static void prepareFile(File file) {
        // getAbsoluteFile gives a bare name such as "a.txt" a parent in the working folder, so a
        // relative path still gets its folders made.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    public static void prepareFile(String filePath) {
        prepareFile(new File(filePath));
    }

    public static boolean deleteFile(String filePath) {
        // An empty or null path returns false without touching the file system.
        return !TextUtils.isEmpty(filePath) && deleteFile(new File(filePath));
    }

    /** Empties the folder, and deletes it too when deleteSelf is set. */
    public static void deleteDir(String dirPath, boolean deleteSelf) {
        File dir = new File(dirPath);
        // If dirPath is not a readable folder, listFiles returns null and nothing is emptied.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteRecursively(file);
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }

    /** Copies the asset to targetPath, making its folder. */
    public static void copyAssetsToPath(Context context, String assetName, String targetPath) {
        prepareFile(targetPath);
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(targetPath)) {
            copyStream(in, out);
        } catch (IOException e) {
            KLog.error("VeFileUtils", "copyAssetsToPath failed, " + assetName, e);
        }
    }

    public static boolean isMp4Type(String type) {
        // Matched case-insensitively on the type text, so "video/MP4" counts as both mp4 and
        // video.
        return type != null && type.toLowerCase().endsWith("mp4");
    }

    public static boolean isVideoType(String type) {
        return type != null && type.toLowerCase().startsWith("video");
    }

    public static boolean isGifType(String type) {
        return type != null && type.toLowerCase().endsWith("gif");
    }

    public static boolean isMp4File(String filePath) {
        // Unlike isMp4Type this needs the dot, so a path ending in "xmp4" does not count.
        return filePath != null && filePath.toLowerCase().endsWith(".mp4");
    }

    /** Whether the path or url names an image by its extension. */
    public static boolean isImage(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase();
        // A query string is cut first, so "x.PNG?w=1" counts as an image.
        int query = lower.indexOf('?');
        if (query >= 0) {
            lower = lower.substring(0, query);
        }
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif")
                || lower.endsWith(".webp") || lower.endsWith(".bmp");
    }

    /** The file's MD5 in lower-case hex, or null when it can't be read. */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // Reads in 64 KB blocks; each of the 16 digest bytes becomes two hex digits, giving 32
            // characters.
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | java.security.NoSuchAlgorithmException e) {
            return null;
        }
    }

}
