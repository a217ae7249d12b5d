/*
 * Carries the camera facing that failed to open and the error text as a Sly message; toString
 * prints both, so a null error shows as "null".
 */
package com.bi.minivideo.main.camera.record.event;

import com.ycloud.api.videorecord.CameraDataUtils;

import tv.athena.core.sly.SlyMessage;

/**
 * The camera could not be opened.
 */
public class OpenCameraFailEvent implements SlyMessage {
    public final CameraDataUtils.CameraFacing facing;
    public final String error;

    public OpenCameraFailEvent(CameraDataUtils.CameraFacing facing, String error) {
        this.facing = facing;
        this.error = error;
    }

    @Override
    public String toString() {
        return "OpenCameraFailEvent{facing=" + facing + ", error=" + error + "}";
    }
}
