package com.yy.flowimage.api;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yy.flowimage.FlowImageActivity;

/**
 * The entry the host app uses to open the flow image editor.
 */
public class FlowImageLauncher {

    /**
     * Opens the editor for a result with options.getRequestCode(); nextActIntent is started once
     * the video has been composed.
     */
    public static void launch(Activity activity, @NonNull FlowImageOptions options, @Nullable Intent nextActIntent) {
        FlowImageActivity.launch(activity, options, nextActIntent);
    }
}
