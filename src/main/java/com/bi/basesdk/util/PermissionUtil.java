package com.bi.basesdk.util;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import tv.athena.util.RuntimeInfo;

/**
 * Whether the app may use the camera and the microphone.
 */
public final class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * frontCamera: the camera that is to be opened (the permission covers both).
     */
    public static boolean hasCameraPermission(boolean frontCamera) {
        return granted(Manifest.permission.CAMERA);
    }

    public static boolean hasRecordPermission() {
        return granted(Manifest.permission.RECORD_AUDIO);
    }

    private static boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(RuntimeInfo.sAppContext, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
