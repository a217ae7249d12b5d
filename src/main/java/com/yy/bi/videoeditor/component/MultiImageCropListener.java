/*
 * Handles the crop and replace buttons of the pop window for one slot of the multi-image
 * component.
 */
package com.yy.bi.videoeditor.component;

import android.net.Uri;

import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.pojo.InputMultiBean;
import com.yy.bi.videoeditor.widget.ImagePopWindow;

class MultiImageCropListener implements ImagePopWindow.OnImgPopWindowClickListener {
    final InputMultiImageComponent.ImageAdapter adapter;
    final int position;

    MultiImageCropListener(final InputMultiImageComponent.ImageAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCropClick() {
        InputMultiImageComponent component = this.adapter.getComponent();
        InputMultiBean bean = component.getInputBean().getMultiPath().get(this.position);
        Uri uri = component.images.get(this.position).getUri();
        // The temporary name joins the Uri's hash code and the slot position, e.g. position 2
        // gives a name ending in "_2.png", so slots holding the same image still get separate
        // files.
        StringBuilder sb = new StringBuilder();
        sb.append("/tmp_img_abc_ttt_");
        sb.append(uri.hashCode());
        sb.append("_");
        sb.append(this.position);
        sb.append(".png");
        // pendingPath is set before the crop starts and is the same path handed to the crop call.
        component.pendingPath = VideoEditOptions.getResAbsolutePath(component.getInputResourcePath(), sb.toString());
        // A ready mask selects the masked crop with the slot's mask; otherwise a plain crop to the
        // slot's width and height runs.
        if (component.isMaskReady(bean)) {
            component.cropWithMask(bean.mask, bean.width, bean.height, uri, component.pendingPath);
        } else {
            component.cropImage(bean.width, bean.height, uri, component.pendingPath);
        }

    }

    @Override
    public void onReplaceClick() {
        this.adapter.getComponent().launchReplacePicker();
    }
}
