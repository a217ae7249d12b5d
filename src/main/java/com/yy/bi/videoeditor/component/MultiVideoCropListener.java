/*
 * Handles the crop and replace buttons of the pop window for one slot of the multi-video
 * component, choosing a video or an image cropper by the picked item's type.
 */
package com.yy.bi.videoeditor.component;

import android.net.Uri;

import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.pojo.InputMultiBean;
import com.yy.bi.videoeditor.widget.ImagePopWindow;

class MultiVideoCropListener implements ImagePopWindow.OnImgPopWindowClickListener {
    final InputMultiVideoComponent.MultiResourceAdapter adapter;
    final int position;

    MultiVideoCropListener(InputMultiVideoComponent.MultiResourceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCropClick() {
        InputMultiVideoComponent component = this.adapter.getComponent();
        InputMultiBean bean = component.getInputBean().getMultiPath().get(this.position);
        Uri uri = component.resources.get(this.position).getUri();
        // Fall back to the input bean's size and length where the item leaves them unset
        int beanWidth = bean.width;
        int width = beanWidth;
        // A zero in the slot means unset, e.g. bean.width 0 with an input bean width of 720 crops
        // to width 720.
        if (beanWidth == 0) {
            width = component.getInputBean().width;
        }

        int beanHeight = bean.height;
        int height = beanHeight;
        if (beanHeight == 0) {
            height = component.getInputBean().height;
        }

        int beanMaxLength = bean.maxLength;
        int maxLength = beanMaxLength;
        if (beanMaxLength == 0) {
            maxLength = component.getInputBean().maxLength;
        }

        // MP4 items get the video cropper with a maximum length and a .mp4 output; anything else
        // gets the image cropper and a .png output.
        if (component.isMp4(uri.getPath())) {
            StringBuilder sb = new StringBuilder();
            sb.append("/tmp_img_abc_ttt_");
            sb.append(uri.hashCode());
            sb.append("_");
            sb.append(this.position);
            sb.append(".mp4");
            // The name joins the Uri's hash code and the slot position, so each slot writes its
            // own file; capturePath is set before the cropper starts and matches the path passed
            // to it.
            component.capturePath = VideoEditOptions.getResAbsolutePath(component.getInputResourcePath(), sb.toString());
            component.startVideoCropper(width, height, maxLength, uri, component.capturePath);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("/tmp_img_abc_ttt_");
            sb.append(uri.hashCode());
            sb.append("_");
            sb.append(this.position);
            sb.append(".png");
            component.capturePath = VideoEditOptions.getResAbsolutePath(component.getInputResourcePath(), sb.toString());
            component.startImageCropper(width, height, uri, component.capturePath);
        }

    }

    @Override
    public void onReplaceClick() {
        // Replacing is left to the component; this listener keeps no state beyond the adapter and
        // the position.
        this.adapter.getComponent().replaceVideo();
    }
}
