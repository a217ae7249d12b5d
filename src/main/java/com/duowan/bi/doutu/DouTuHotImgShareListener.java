/*
 * Hands the share to the hot-image action pop once the base interceptor declines, then logs an
 * "EmojiShare" analytics event. The event is chosen from the inherited entity's platform and scene
 * with the same mapping as the card share listener.
 */
package com.duowan.bi.doutu;

import android.content.Context;
import android.text.TextUtils;

import com.duowan.bi.doutu.view.DouTuHotImgActionPop;
import com.duowan.bi.share.ShareInterceptor;
import com.umeng.analytics.MobclickAgent;

public class DouTuHotImgShareListener extends ShareInterceptor {

    private Context context;
    private DouTuHotImgActionPop actionPop;

    public DouTuHotImgShareListener(Context context, DouTuHotImgActionPop actionPop) {
        this.context = context;
        this.actionPop = actionPop;
    }

    @Override
    public boolean shareIntercept() {
        boolean isIntercept = super.shareIntercept();
        // A true result from the base interceptor skips both the pop share and the event.
        if (isIntercept) return isIntercept;

        if (actionPop != null) {
            actionPop.finalShare();
        }

        String getEvent = "";

        if (null != entity) {
            if (1 == entity.getPlatform()) {
                if (entity.getQqScene() == 2) {
                    getEvent = "qq";
                } else {
                    getEvent = "qzone";
                }
            } else if (2 == entity.getPlatform()) {
                if (entity.getWxScene() == 0) {
                    getEvent = "wxFriend";
                } else {
                    getEvent = "wxmoment";
                }
            }
        }
        if (!TextUtils.isEmpty(getEvent)) {
            MobclickAgent.onEvent(context, "EmojiShare", getEvent);
        }
        // Reached only when isIntercept is false, so the method returns false after the pop has
        // been asked to share.
        return isIntercept;
    }
}
