package com.bi.minivideo.expose;

import android.os.Bundle;

/**
 * Progress and status of an export task. Status 19 means failed, 20 done.
 * A publish (upload) task reports the STATUS_ levels below, in the order they come.
 */
public interface ICallback {
    /** The upload of the cover and the video starts. */
    int STATUS_START = 35;
    /** The upload or the publish failed. */
    int STATUS_ERROR = 40;
    /** Both files are uploaded; extras hold key_cover_url, key_video_url and key_bs2_upload. */
    int STATUS_UPLOAD_FINISH = 41;
    /** The server answered the video's info; extras hold code, message, resId and status. */
    int STATUS_VIDEOINFO_UPLOAD = 42;
    /** The video is published. */
    int STATUS_PUBLISH_FINISH = 43;

    void onProgress(int percent);

    void onStatus(int status, Bundle extras);
}
