package com.bi.minivideo.main.camera.record.capturebutton;

/**
 * How the capture button records: a tap starts and the next tap stops (CLICK), or it records
 * while held (LONG_PRESS).
 */
public enum ClickModel {
    CLICK,
    LONG_PRESS
}
