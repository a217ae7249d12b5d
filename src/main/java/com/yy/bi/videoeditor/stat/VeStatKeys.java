/*
 * Groups the string event keys used when reporting statistics for the video editor: server API
 * file uploads, server image handling (upload, download and timing), and local video edit outcomes
 * and music choices. The nested annotation types exist only to hold constants. Their SOURCE
 * retention drops the annotations themselves at compile time, while the constant fields stay
 * usable as plain strings.
 */
package com.yy.bi.videoeditor.stat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 视频编辑模块数据上报
 */
public interface VeStatKeys {
    /**
     * Empty nested interface that declares no keys.
     */
    interface OwnReportEventKeys {

    }

    @Retention(RetentionPolicy.SOURCE)
    @interface ServerApiHandler {
        String UploadResult = "ServerApiUploadFileResult";
        String UploadSpendTime = "ServerApiUploadFileSpendTime";
        String Success = "ServerApiSuccess";
        String Failed = "ServerApiFailed";
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface ServerImageHandler {
        String UploadResult = "ServerImageHandlerUploadResult";
        String UploadSpendTime = "ServerImageHandlerUploadSpendTime";
        String DownloadResult = "ServerImageHandlerDownloadResult";
        String Success = "ServerImageHandlerSuccess";
        String Failed = "ServerImageHandlerFailed";
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface VideoEdit {
        String Success = "MaterialLocalVideoEditResultSuccess";
        String Fail = "MaterialLocalVideoEditResultFail";
        String InputComponentFail = "MaterialLocalVideoInputComponentFail";
        String UseCacheSegmentImage = "MaterialUseCacheSegmentImage";
        String InputImageGetBitmap = "MaterialFixInputImageGetBitmap";
        String RestoreDefaultMusic = "MaterialLocalVideoRestoreDefaultMusic";
        String SelectMusic = "MaterialLocalVideoSelectMusic";
    }
}
