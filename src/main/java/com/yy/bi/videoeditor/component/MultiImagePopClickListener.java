/*
 * Handles the crop and replace buttons of the image pop-up for one slot of a multi-resource input,
 * with index choosing both the resource and its crop settings. Cropping takes the slot's own
 * settings, falls back to input-bean defaults for any zero value, records a temporary output path
 * in pendingPath and starts cropResource. Replacing just calls pickVideos.
 */
package com.yy.bi.videoeditor.component;

import android.net.Uri;

import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.pojo.InputMultiBean;
import com.yy.bi.videoeditor.widget.ImagePopWindow;

class MultiImagePopClickListener implements ImagePopWindow.OnImgPopWindowClickListener {
    final InputSmartVideoComponent.ResourceAdapter2 host;
    final int index;

    MultiImagePopClickListener(InputSmartVideoComponent.ResourceAdapter2 host, int index) {
        this.host = host;
        this.index = index;
    }


    @Override
    public void onCropClick() {
        // 裁剪
        Uri resource = host.component.resources.get(index).getUri();
        InputMultiBean cropInfo;
        // Slots with no multiPath entry get a default entry built from the resource's path.
        if (host.component.getInputBean().getMultiPath().size() > index) {
            cropInfo = host.component.getInputBean().getMultiPath().get(index);
        } else {
            cropInfo = new InputMultiBean(resource.getPath(), 0, 0, true, null, false, "", 0, 3);
        }
        // The name mixes the URI hash and the slot index, e.g. index 2 gives
        // "/tmp_img_abc_ttt_<hash>_2.mp4", so slots do not share a temp file.
        host.component.pendingPath = VideoEditOptions.getResAbsolutePath(host.component.getInputResourcePath(),
                "/tmp_img_abc_ttt_" + resource.hashCode() + "_" + index + ".mp4");

        // Zero means unset: a cropInfo width of 0 with a bean width of 720 crops at 720.
        int width = cropInfo.width == 0 ? host.component.getInputBean().width : cropInfo.width;
        int height = cropInfo.height == 0 ? host.component.getInputBean().height : cropInfo.height;
        int maxLength = cropInfo.maxLength == 0 ? host.component.getInputBean().maxLength : cropInfo.maxLength;
        host.component.cropResource(width, height, maxLength, resource, host.component.pendingPath);
    }

    @Override
    public void onReplaceClick() {
        host.component.pickVideos();
    }
}
