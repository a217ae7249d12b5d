/*
 * Reacts to a finished share by passing it to the base listener and reporting a sticker operation.
 * This happens only when the result belongs to the "doutu_action_pop" entity and its extras carry
 * a "stickId" equal, ignoring case, to the one stored by showErrorDelayed. setShareType chooses
 * the operation type that is reported, and until it is called 0 is sent.
 */
package com.duowan.bi.doutu;

import android.content.Context;
import android.text.TextUtils;

import com.bigger.share.entity.ShareEntity;
import com.bigger.share.entity.ShareResult;
import com.duowan.bi.proto.request.StickerOperateRequest;
import com.duowan.bi.share.ShareListenerBase;

public class DouTuActionShareListener extends ShareListenerBase {

    private int shareType;
    private String stickId = "";

    public DouTuActionShareListener(Context context) {
        super(context);
    }

    public void showErrorDelayed(String stickId) {
        this.stickId = stickId;
    }

    @Override
    protected int getShareType() {
        return 1;
    }

    @Override
    public void onShareResult(ShareEntity mAppEntity, ShareResult mShareResult) {
        if (mAppEntity!= null && "doutu_action_pop".equals(mAppEntity.getId()) && mAppEntity.getExtBundle() != null
                && !TextUtils.isEmpty(mAppEntity.getExtBundle().getString("stickId")) && mAppEntity.getExtBundle().getString("stickId").equalsIgnoreCase(stickId)) {
            super.onShareResult(mAppEntity, mShareResult);
            StickerOperateRequest.sendOperate(shareType, stickId, 1);
        }
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }
}
