/*
 * Holds every field of one video publish request as a final value, set once by the single
 * constructor. OssUploadApi.publishVideo sends an instance as the request body. Nothing here
 * checks or converts a value, so null strings and any numbers pass through as given.
 */
package com.bi.minivideo.upload.data;

import androidx.annotation.Keep;

/**
 * The publish request of an uploaded video (sent as JSON).
 */
@Keep
public class PublishVideoParams {
    public final String resDesc;
    public final String resUrl;
    public final String snapshotUrl;
    public final String dpi;
    public final float duration;
    public final long size;
    public final int version;
    public final String videoMd5;
    public final String extendInfo;
    public final String deviceInfo;
    public final int status;
    public final String uploadWay;
    public final String templateId;
    public final String materialInfo;
    /**
     * Location is a nested object with two string coordinates rather than two flat numeric fields,
     * and may itself be null.
     */
    public final PublishLocationInfo location;
    public final String fileMd5;
    public final boolean needSaveLocal;

    /**
     * Takes seventeen arguments in field order. Several String arguments sit side by side, so
     * swapping two of them still compiles and sends the values under the wrong fields.
     */
    public PublishVideoParams(String resDesc, String resUrl, String snapshotUrl, String dpi, float duration, long size,
                              int version, String videoMd5, String extendInfo, String deviceInfo, int status,
                              String uploadWay, String templateId, String materialInfo, PublishLocationInfo location,
                              String fileMd5, boolean needSaveLocal) {
        this.resDesc = resDesc;
        this.resUrl = resUrl;
        this.snapshotUrl = snapshotUrl;
        this.dpi = dpi;
        this.duration = duration;
        this.size = size;
        this.version = version;
        this.videoMd5 = videoMd5;
        this.extendInfo = extendInfo;
        this.deviceInfo = deviceInfo;
        this.status = status;
        this.uploadWay = uploadWay;
        this.templateId = templateId;
        this.materialInfo = materialInfo;
        this.location = location;
        this.fileMd5 = fileMd5;
        this.needSaveLocal = needSaveLocal;
    }

    /** Millionths of a degree, as decimal strings (null when unknown). */
    @Keep
    public static class PublishLocationInfo {
        public final String longitude;
        public final String latitude;

        public PublishLocationInfo(String longitude, String latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }
    }
}
