/*
 * Turns the save result into a toast: 1 means saved, and any other code means failure, with a
 * non-empty message added after a colon. Nothing shows once the viewer is finishing.
 */
package com.duowan.bi.tool;

import com.duowan.bi.net.ResultCallBack;
import com.duowan.bi.view.ToastUtil;

/**
 * Picture viewer: tells the user whether the picture reached the album.
 */
class ImageSaveCallback implements ResultCallBack {
    private final ImageViewerActivity activity;

    ImageSaveCallback(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(int result, String message) {
        if (activity.isFinishing()) {
            return;
        }
        if (result == 1) {
            ToastUtil.show("已保存到相册");
        } else {
            ToastUtil.show("保存失败" + (message != null && !message.isEmpty() ? "：" + message : ""));
        }
    }
}
