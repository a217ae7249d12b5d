package com.duowan.bi.utils;

import android.content.Context;

import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.duowan.bi.net.ResultCallBack;

import java.io.File;

/**
 * Saves pictures to the album and uploads them.
 */
public class ImageSaveUtils {

    /**
     * An upload of one file; it starts when it is given its listener.
     */
    public static class UploadTask {
        private final File file;
        private final String url;

        UploadTask(File file, String url) {
            this.file = file;
            this.url = url;
        }

        public void execute(IDownloadListener listener) {
            FileLoader.INSTANCE.uploadFile(file.getAbsolutePath(), url, true, listener);
        }

        public void setUploadListener(IDownloadListener listener) {
            execute(listener);
        }

        public void cancel() {
            FileLoader.INSTANCE.cancel(file.getAbsolutePath());
        }
    }

    public static UploadTask upload(Context context, File file, String url) {
        return new UploadTask(file, url);
    }

    public static String getExtension(String url) {
        return UrlStringUtils.getExtension(url, ".jpg");
    }

    /**
     * Copies the picture into the album with that extension; the callback hears 1 on success, 0
     * and the reason otherwise.
     */
    public static void saveImage(Context context, File file, String extension, ResultCallBack callback) {
        String name = System.currentTimeMillis() + (extension != null ? extension : ".jpg");
        FileUtils.saveImageToGallery(context, file, name, callback);
    }
}
