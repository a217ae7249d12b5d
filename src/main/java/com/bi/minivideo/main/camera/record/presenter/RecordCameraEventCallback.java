/*
 * Receives the camera toolkit's events. Openings and releases are only logged, and preview
 * parameters are ignored. An open failure is logged and then posted through Sly as an
 * OpenCameraFailEvent, so the record page learns of it without holding this callback.
 */
package com.bi.minivideo.main.camera.record.presenter;

import com.bi.minivideo.main.camera.record.event.OpenCameraFailEvent;
import com.ycloud.api.videorecord.CameraDataUtils;
import com.ycloud.toolbox.camera.core.ICameraEventCallback;
import com.ycloud.toolbox.camera.core.PreviewParameter;
import com.yy.mobile.util.log.MLog;

import tv.athena.core.sly.Sly;

/**
 * Tells the record page when the camera cannot be opened (OpenCameraFailEvent).
 */
public class RecordCameraEventCallback implements ICameraEventCallback {
    @Override
    public void onCameraOpenSuccess(CameraDataUtils.CameraFacing facing) {
        MLog.info("RecordCameraEventCallback", "camera opened " + facing);
    }

    @Override
    public void onCameraOpenFail(CameraDataUtils.CameraFacing facing, String error) {
        MLog.error("RecordCameraEventCallback", "camera open failed " + facing + ": " + error);
        // Subscribers get both the facing and the error text, so they can tell which camera failed
        // and why.
        Sly.Companion.postMessage(new OpenCameraFailEvent(facing, error));
    }

    @Override
    public void onCameraPreviewParameter(CameraDataUtils.CameraFacing facing, PreviewParameter parameter) {
    }

    @Override
    public void onCameraRelease(CameraDataUtils.CameraFacing facing) {
        MLog.info("RecordCameraEventCallback", "camera released " + facing);
    }
}
