/*
 * Adapts the image popup card to pictures stored on the device. Collecting, the collect-state
 * lookup, the cache and share files and the saved file name all work from the image's local path.
 * The edit button opens the face-clip editor with the image's fpic.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.duowan.bi.R;
import com.duowan.bi.biz.tool.DouTuClipFaceEditActivity;
import com.duowan.bi.doutu.DoutuHelper;
import com.duowan.bi.ebevent.CollectChangedEvent;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.model.UserModel;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class DoutuMixImgPopupWindowCardLayout extends DoutuImgPopupWindowCardLayout {
    public DoutuMixImgPopupWindowCardLayout(Context context) {
        this(context, null);
    }

    public DoutuMixImgPopupWindowCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void collectEmoticon(final DouTuHotImg img, int defaultTagId) {
        DoutuHelper.instance.collectLocalPath(img.fpic, defaultTagId, new DoutuHelper.OnCollectListener() {
            @Override
            public void collectCallback(boolean success, int oprRet, String folderId, String userImgId) {
                if (success) {
                    //收藏成功
                    if (currentImg != null && !TextUtils.isEmpty(currentImg.listid) && currentImg.listid.equals(img.listid)) {
                        if (oprRet == 1) {
                            collected = true;
                        } else if (oprRet == 2) {
                            collected = false;
                        }
                    }
                    // Listeners are notified on every success, whichever image is shown.
                    EventBus.getDefault().post(new CollectChangedEvent(1));
                } else {
                    // Failures go to the base class together with the operation result.
                    updateCollectButton(img, oprRet);
                }
            }
        });
    }

    @Override
    protected void refreshCollectState(DouTuHotImg currentImg) {
        boolean hadCollect = DoutuHelper.isLocalImgHadCollectBefore(UserModel.getUid(), currentImg.fpic);
        String imgId = DoutuHelper.getCollectedImgIdByLocalPath(UserModel.getUid(), currentImg.fpic);
        // The image counts as collected if either lookup finds it.
        if (!hadCollect && TextUtils.isEmpty(imgId)) {
            collected = false;
            collectButton.setImageResource(R.drawable.doutu_pw_icon_uncollected);
        } else {
            collected = true;
            collectButton.setImageResource(R.drawable.doutu_pw_icon_collected);
        }
    }

    @Override
    protected File getCachedFile(DouTuHotImg data) {
        // An empty or null localPath yields no cached file.
        if (!TextUtils.isEmpty(data.localPath)) {
            return new File(data.localPath);
        }
        return null;
    }

    @Override
    protected File prepareShareFile(DouTuHotImg currentImg) {
        if (currentImg != null && !TextUtils.isEmpty(currentImg.localPath)) {
            return new File(currentImg.localPath);
        }
        return null;
    }

    @Override
    protected String getSaveFileName() {
        // Appends .jpg to the whole file name, so abc.png becomes abc.png.jpg. currentImg must be
        // set and have a non-null localPath.
        return new File(currentImg.localPath).getName() + ".jpg";
    }

    @Override
    public void onClick(View v) {
        if (v == editButton) {
            DouTuClipFaceEditActivity.start(getContext(), currentImg.fpic);
        } else {
            super.onClick(v);
        }
    }
}
