/*
 * Holds mutable static recording defaults and picks the output size by device class.
 */
package com.bi.minivideo.main.camera;

import com.bi.utils.DeviceCapability;

/**
 * Fixed parameters during video recording.
 */

public class VideoRecordConstants {
    public interface PlayType {

    }

    public interface VideoResource {

    }

    public enum VideoPlayType {
        NORMAL,
    }

    public static class VideoRecordSettings {

    }

    public static String sDefaultPath = "";
    public static String sTempPath = "";
    public static int sRecordMode = 2;
    public static int sMaxDurationSeconds = 13;
    public static int sMinDurationSeconds = 20;
    public static boolean sEnableFlag = true;

    /**
     * High-end devices get 1280 by 720 and others 1024 by 576; both are 16:9, so width and height
     * stay consistent when read in pairs.
     */
    public static int getVideoWidth() {
        return DeviceCapability.isHighEndDevice() ? 1280 : 1024;
    }

    public static int getVideoHeight() {
        return DeviceCapability.isHighEndDevice() ? 720 : 576;
    }
}
