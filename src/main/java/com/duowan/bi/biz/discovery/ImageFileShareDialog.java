/*
 * A share dialog for one image file. shareImage builds four ShareEntity values with the id
 * image_brean_result and passes them to the BaseDialog setters. onShareResult calls the listener
 * with the same file after a successful share with that id. The dialog listens to ShareManager
 * only while it is attached to a window.
 */
package com.duowan.bi.biz.discovery;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.bigger.share.ShareManager;
import com.bigger.share.ShareUIListener;
import com.bigger.share.entity.ShareEntity;
import com.bigger.share.entity.ShareResult;
import com.duowan.bi.view.BaseDialog;

import java.io.File;

/**
 * 分享图片生成窗口
 */
public class ImageFileShareDialog extends BaseDialog implements ShareUIListener {
/**
 * Receives the dialog, the entity that succeeded and the file last passed to shareImage.
 */
public interface OnShareSuccessListener{
    void onSuccess(Dialog dialog, ShareEntity shareEntity, File file);
}
    OnShareSuccessListener listener;
    File imageFile;

    public void setOnShareSuccessListener(OnShareSuccessListener listener) {
        this.listener = listener;
    }

    public ImageFileShareDialog(Activity activity) {
        super(activity);
        // Hides three of the BaseDialog item views.
        firstItemView.setVisibility(View.GONE);
        thirdItemView.setVisibility(View.GONE);
        secondItemView.setVisibility(View.GONE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows window attachment, so results that arrive while the dialog is
        // detached are not seen.
        ShareManager.getInstance().addShareUIListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ShareManager.getInstance().removeShareUIListener(this);
    }

    @Override
    public void onShareResult(ShareEntity entity, ShareResult result) {
        if (result.getResultCode() == ShareResult.ResultCode.SUCCESS) {
            // The id filter ignores results of shares started elsewhere.
            if ("image_brean_result".equals(entity.getId())) {
                if (listener != null) {
                    listener.onSuccess(ImageFileShareDialog.this, entity, imageFile);
                }
            }
        }
    }

    /**
     * 分享图片
     *
     * @param imageFile
     */
    public void shareImage(File imageFile) {

        // A null file returns without changing imageFile or the entities already set.
        if(imageFile == null)
            return;

        this.imageFile = imageFile;

        ShareEntity.Builder builder = new ShareEntity.Builder();
        builder.setId("image_brean_result");
        builder.setShareType(1);
        builder.setImageFile(imageFile);

        // All four entities come from one builder, and each build call follows setting the
        // platform and scene on it.
        ShareEntity wxEntity = builder.setPlatform(1).setWxScene(2).build();
        ShareEntity wxMomentsEntity = builder.setPlatform(1).setWxScene(1).build();
        ShareEntity qqEntity = builder.setPlatform(2).setQqScene(0).build();
        ShareEntity qzoneEntity = builder.setPlatform(2).setQqScene(1).build();

        setWxMomentsEntity(wxMomentsEntity);
        setWxEntity(wxEntity);
        setQqEntity(qqEntity);
        setQzoneEntity(qzoneEntity);
    }
}
