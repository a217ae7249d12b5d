package com.duowan.bi.utils;

import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;

import java.io.File;

/**
 * Uploads a picture to the app's upload server.
 */
public class ImageUploader {

    /**
     * An upload that starts when it is given its callback.
     */
    public static class UploadTask {
        private final File file;

        UploadTask(File file) {
            this.file = file;
        }

        public void setCallback(IDownloadListener listener) {
            FileLoader.INSTANCE.uploadFile(file.getAbsolutePath(), UploadResourceUtil.getPictureUploadUrl(),
                    UploadResourceUtil.getUploadHeaders(), true, listener);
        }

        public void cancel() {
            FileLoader.INSTANCE.cancel(file.getAbsolutePath());
        }
    }

    public static UploadTask upload(File file) {
        return new UploadTask(file);
    }
}
