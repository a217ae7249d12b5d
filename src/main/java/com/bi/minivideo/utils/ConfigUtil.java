package com.bi.minivideo.utils;

import android.text.TextUtils;

import com.bi.utils.DeviceCapability;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.athena.config.manager.AppConfig;

/**
 * Settings of the record page from the app config, and new video file names.
 */
public class ConfigUtil {

    private static boolean beautyDisabled;
    private static boolean resetBeauty;

    /**
     * A new name for a recorded or imported video: the time to the millisecond.
     */
    public static synchronized String createVideoFileName() {
        return "video_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /**
     * Reads the record settings once the recorder exists.
     */
    public static void initRecordConfig() {
        beautyDisabled = AppConfig.getBoolValue("record_beauty_disabled", false);
        resetBeauty = AppConfig.getBoolValue("record_reset_beauty", false);
    }

    /**
     * Whether beauty is switched off for this device by the config.
     */
    public static boolean isBeautyDisabled() {
        return beautyDisabled;
    }

    /**
     * Whether a recovered draft starts again without its beauty settings.
     */
    public static boolean shouldResetBeauty() {
        return resetBeauty;
    }

    /**
     * An effect that depends on the device ("high") runs on high-end devices only.
     */
    public static boolean isDeviceSupported(String dependOnDevice) {
        if (TextUtils.isEmpty(dependOnDevice)) {
            return true;
        }
        return !"high".equalsIgnoreCase(dependOnDevice) || DeviceCapability.isHighEndDevice();
    }
}
