/*
 * Blocks a share when the target platform's app is not installed. The share library hands over the
 * entity through setEntity, and shareIntercept then returns true to intercept.
 */
package com.duowan.bi.share;

import com.bigger.share.IToShareInterceptor;
import com.bigger.share.ShareManager;
import com.bigger.share.entity.ShareEntity;

public class ShareInterceptor implements IToShareInterceptor {
    protected ShareEntity entity;

    @Override
    public void setEntity(ShareEntity entity) {
        this.entity = entity;
    }

    /**
     * 目标应用不可用时拦截分享
     */
    @Override
    public boolean shareIntercept() {
        if (entity != null) {
            // Platform 1 is checked against QQ being installed and platform 2 against WeChat. Any
            // other platform, or a null entity, is never intercepted.
            switch (entity.getPlatform()) {
                case 1:
                    if (!ShareManager.getInstance().isQQInstalled()) {
                        return true;
                    }
                    break;
                case 2:
                    if (!ShareManager.getInstance().isWeChatInstalled()) {
                        return true;
                    }
                    break;
            }
        }
        return false;
    }
}
