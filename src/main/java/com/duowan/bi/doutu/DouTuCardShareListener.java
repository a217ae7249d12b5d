/*
 * Shares the card image once the base interceptor declines. The card layout shares its current
 * image, an "EmojiShare" analytics event is logged from the inherited entity's platform and scene,
 * and the card layout's result is returned. When the base interceptor intercepts, nothing else
 * runs.
 */
package com.duowan.bi.doutu;

import android.content.Context;
import android.text.TextUtils;

import com.duowan.bi.doutu.view.DoutuImgPopupWindowCardLayout;
import com.duowan.bi.share.ShareInterceptor;
import com.umeng.analytics.MobclickAgent;

public class DouTuCardShareListener extends ShareInterceptor {

    private Context context;
    private DoutuImgPopupWindowCardLayout cardLayout;

    public DouTuCardShareListener(Context context, DoutuImgPopupWindowCardLayout cardLayout) {
        this.context = context;
        this.cardLayout = cardLayout;
    }

    @Override
    public boolean shareIntercept() {

        boolean isIntercept = super.shareIntercept();

        if (isIntercept) return isIntercept;

        String getEvent = "";

        boolean shared = false;
        if (cardLayout != null) {
            shared = cardLayout.shareCurrentImage();
        }

        // Platform 1 logs "qq" when getQqScene() is 2 and "qzone" otherwise; platform 2 logs
        // "wxFriend" when getWxScene() is 0 and "wxmoment" otherwise; other platforms or a null
        // entity log nothing.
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
        // False when no card layout was given, even if the event was logged.
        return shared;
    }
}
