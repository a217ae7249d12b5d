package com.bi.minivideo.main.camera.edit.util;

import androidx.fragment.app.FragmentActivity;

import com.bi.minivideo.launcher.ActivityLauncher;

/**
 * Starts the making of a video from the device's own videos (the local video picker, then the editor).
 */
public class EditLauncher {

    public static void launch(FragmentActivity activity) {
        ActivityLauncher.startLocalVideo(activity);
    }
}
