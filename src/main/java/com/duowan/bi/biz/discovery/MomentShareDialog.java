/*
 * Prepares a topic post for sharing to the four share targets of the base dialog, and reports back
 * when a share of it succeeds. shareMoment must be called first. It stores the post and builds one
 * ShareEntity per target, and every entity is tagged with the id "moment_result". While the dialog
 * is attached to a window, it is registered with the ShareManager singleton. onShareResult passes
 * only successful results with that id to the success listener, together with the stored post.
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
import com.duowan.bi.wup.ZB.ContentItem;
import com.duowan.bi.wup.ZB.Moment;
import com.duowan.bi.wup.ZB.VideoBase;

import java.util.ArrayList;

/**
 * 分享话题帖子
 */
public class MomentShareDialog extends BaseDialog implements ShareUIListener {
    /**
     * Post from the last shareMoment call, handed back to the success listener. It stays null
     * until shareMoment runs with a non-null post.
     */
    Moment moment;

    public interface OnShareMomentSuccessListener {
        void onSuccess(Dialog dialog, ShareEntity shareEntity, Moment moment);
    }

    OnShareMomentSuccessListener successListener;

    /**
     * The thumbnail comes only from the first content item. Content type 2 uses the video cover,
     * or null when the video is absent. Any other type uses the item's picture URL. A null post or
     * an empty item list gives null.
     */
    private String getCoverUrl(Moment mom) {
        if (mom != null && mom.vItem != null && mom.vItem.size() > 0) {
            ContentItem contentItem = mom.vItem.get(0);
            if (contentItem.iContentType == 2) {//视频
                return contentItem.tVideo != null ? contentItem.tVideo.sCoverUrl : null;
            } else {
                return contentItem.sPicUrl;
            }
        }
        return null;
    }

    public void setSuccessListener(OnShareMomentSuccessListener successListener) {
        this.successListener = successListener;
    }

    public MomentShareDialog(Activity act) {
        super(act);
        firstItemView.setVisibility(View.GONE);
        secondItemView.setVisibility(View.GONE);
        thirdItemView.setVisibility(View.GONE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This registration is paired with the removal in onDetachedFromWindow, so the singleton
        // drops its reference once the dialog leaves the window.
        ShareManager.getInstance().addShareUIListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ShareManager.getInstance().removeShareUIListener(this);
    }

    @Override
    public void onShareResult(ShareEntity shareEntity, ShareResult shareResult) {
        // The id check skips results from other share flows that reach the same ShareManager
        // listener list.
        if (shareResult.getResultCode() == ShareResult.ResultCode.SUCCESS && "moment_result".equals(shareEntity.getId())) {
            if (successListener != null) {
                successListener.onSuccess(this, shareEntity, moment);
            }
        }
    }

    public void shareMoment(Moment moment) {
        if (moment == null) {
            return;
        }
        this.moment = moment;

        String thumbUrl = getCoverUrl(moment);
        String title = moment.sContent;
        String h5Url = "http://www.moments.example/app/index.php?r=huati/momentInfo&lMomId=" + moment.lMomId;
        // One builder serves all four entities. Link, title, description and image are set once
        // and shared by all of them, and each entity sets its platform and scene just before
        // build.
        ShareEntity.Builder builder = new ShareEntity.Builder();
        builder.setId("moment_result");
        builder.setShareType(2);
        builder.setLinkUrl(h5Url);
        builder.setTitle("我在Biu神器发现一个帖子……");
        builder.setDescription(title);
        builder.setImageUrl(thumbUrl);
        ShareEntity wxFriends = builder.setPlatform(1).setWxScene(1).build();
        ShareEntity wxCircle = builder.setPlatform(1).setWxScene(2).build();
        ShareEntity wbEntity = builder.setPlatform(2).setQqScene(0).build();
        ShareEntity qqEntity = builder.setPlatform(2).setQqScene(1).build();
        setWxEntity(wxFriends);
        setWxMomentsEntity(wxCircle);
        setQqEntity(wbEntity);
        setQzoneEntity(qqEntity);
    }
}
