/*
 * Fresco listener for an image chosen in the form: once the final image is set, it resizes the
 * fragment's preview view to the image's size, then runs a PreviewChoseTask on TaskExecutor,
 * passing itself, which holds the fragment and the selection.
 */
package com.duowan.bi.tool;

import android.graphics.drawable.Animatable;

import androidx.annotation.Nullable;

import com.duowan.bi.entity.SelectChose;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.funbox.lang.utils.TaskExecutor;

class PreviewChoseControllerListener extends BaseControllerListener<ImageInfo> {
    final MaterialEditFragment fragment;
    final SelectChose chose;

    PreviewChoseControllerListener(MaterialEditFragment fragment, SelectChose chose) {
        this.fragment = fragment;
        this.chose = chose;
    }

    @Override
    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
        // Skipped when the image info is missing or the fragment has been detached, so no task
        // runs in those cases.
        if (imageInfo != null && fragment.isAdded()) {
            fragment.fitViewSize(imageInfo.getWidth(), imageInfo.getHeight(), fragment.previewPic);
            TaskExecutor.execute(new PreviewChoseTask(this));
        }
    }
}
