package com.bi.minivideo.camera;

/**
 * The end of uploading a recorded video for sharing.
 */
public interface CameraUploadShareListener {
    void onSuccess();

    void onError();
}
