// Stand-in for the YY video SDK (not served): hears the camera open, fail and close.
package com.ycloud.toolbox.camera.core;

import com.ycloud.api.videorecord.CameraDataUtils;

public interface ICameraEventCallback {
    void onCameraOpenSuccess(CameraDataUtils.CameraFacing facing);

    void onCameraOpenFail(CameraDataUtils.CameraFacing facing, String error);

    void onCameraPreviewParameter(CameraDataUtils.CameraFacing facing, PreviewParameter parameter);

    void onCameraRelease(CameraDataUtils.CameraFacing facing);
}
