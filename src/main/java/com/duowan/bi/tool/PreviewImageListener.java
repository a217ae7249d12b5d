/*
 * Fresco listener for a preview picked from a select option. When the final image is set and the
 * fragment is still attached, it resizes the fragment's preview view to the image's size. It then
 * posts a PreviewImageLoadedTask holding this listener, with its fragment and choice, to the main
 * thread.
 */
package com.duowan.bi.tool;

import android.graphics.drawable.Animatable;

import androidx.annotation.Nullable;

import com.duowan.bi.entity.SelectChose;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.funbox.lang.utils.TaskExecutor;

class PreviewImageListener extends BaseControllerListener<ImageInfo> {
    final MaterialCustomFragment fragment;
    final SelectChose chose;

    PreviewImageListener(MaterialCustomFragment fragment, SelectChose chose) {
        this.fragment = fragment;
        this.chose = chose;
    }

    @Override
    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
        if (null == imageInfo || !fragment.isAdded()) return;
        fragment.fitViewSize(imageInfo.getWidth(), imageInfo.getHeight(), fragment.previewView);
        TaskExecutor.getMainHandler().post(new PreviewImageLoadedTask(this));
    }
}
