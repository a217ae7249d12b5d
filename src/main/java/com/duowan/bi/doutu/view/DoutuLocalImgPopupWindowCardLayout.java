/*
 * Variant of the popup card for images that sit on the device at the path in fpic. Collect state
 * is read at once from DoutuHelper's local records instead of the server, and collecting goes
 * through the local path, with a CollectChangedEvent posted after every successful change. Sharing
 * and editing use that local file directly instead of a cache copy, and the download button is
 * hidden.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.duowan.bi.R;
import com.duowan.bi.biz.tool.DouTuClipFaceEditActivity;
import com.duowan.bi.doutu.DoutuHelper;
import com.duowan.bi.doutu.DoutuLocalEditActivity;
import com.duowan.bi.ebevent.CollectChangedEvent;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.StickerOperateRequest;
import com.duowan.bi.utils.ImageViewerLauncher;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class DoutuLocalImgPopupWindowCardLayout extends DoutuImgPopupWindowCardLayout implements View.OnClickListener {
    public DoutuLocalImgPopupWindowCardLayout(Context context) {
        this(context, null);
    }

    public DoutuLocalImgPopupWindowCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image is already a local file, so there is nothing to save.
        downloadButton.setVisibility(GONE);
    }

    @Override
    protected void collectEmoticon(final DouTuHotImg hotImg, final int collectOptFlag) {
        DoutuHelper.instance.collectLocalPath(hotImg.fpic, collectOptFlag, new DoutuHelper.OnCollectListener() {
            @Override
            public void collectCallback(boolean isSuc, int flag, String msg, String listid) {
                if (isSuc) {
                    if (currentImg != null && !TextUtils.isEmpty(currentImg.listid) && currentImg.listid.equals(hotImg.listid)) {
                        if (flag == 1) {
                            collected = true;
                        } else if (flag == 2) {
                            collected = false;
                        }
                    }
                    EventBus.getDefault().post(new CollectChangedEvent(1));
                } else {
                    updateCollectButton(hotImg, flag);
                }
            }
        });
    }

    @Override
    protected void refreshCollectState(DouTuHotImg hotImg) {
        // Either an earlier local collect or a stored collected image id counts as collected.
        boolean collectBefore = DoutuHelper.isLocalImgHadCollectBefore(UserModel.getUid(), hotImg.fpic);
        String collectedImgId = DoutuHelper.getCollectedImgIdByLocalPath(UserModel.getUid(), hotImg .fpic);
        if (collectBefore || !TextUtils.isEmpty(collectedImgId)) {
            collected = true;
            collectButton.setImageResource(R.drawable.doutu_pw_icon_collected);
        } else {
            collected = false;
            collectButton.setImageResource(R.drawable.doutu_pw_icon_uncollected);
        }
    }

    @Override
    protected File prepareShareFile(DouTuHotImg hotImg) {
        if (null != hotImg && !TextUtils.isEmpty(hotImg.fpic)) {
            return new File(hotImg.fpic);
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == editButton) {
            // The operate request is sent before choosing a screen. Only ids containing "local"
            // can open an editor, and only when the GIF or still thumb is a non-http path;
            // everything else opens the image viewer with no image object. Every other button
            // falls through to the parent.
            if (currentImg != null && !TextUtils.isEmpty(currentImg.listid)) {
                StickerOperateRequest.sendOperate(2, currentImg.listid, 3);
                if (currentImg.listid.contains("local")) {
                    if (currentImg.pic_type == 2) {
                        if (!TextUtils.isEmpty(currentImg.fgif_thumb) && !currentImg.fgif_thumb.startsWith("http")) {
                            DoutuLocalEditActivity.start(getContext(), currentImg.fgif_thumb);
                        } else {
                            ImageViewerLauncher.startImgViewer(getContext(), null, currentImg.listid);
                        }
                    } else {
                        if (!TextUtils.isEmpty(currentImg.fthumb) && !currentImg.fthumb.startsWith("http")) {
                            DouTuClipFaceEditActivity.start(getContext(), currentImg.fthumb);
                        } else {
                            ImageViewerLauncher.startImgViewer(getContext(), null, currentImg.listid);
                        }
                    }
                } else {
                    ImageViewerLauncher.startImgViewer(getContext(), null, currentImg.listid);
                }
            }
        } else {
            super.onClick(view);
        }
    }
}
