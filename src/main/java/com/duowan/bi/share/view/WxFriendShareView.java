/*
 * Share button for WeChat friends, set up like the other share views: it provides its layout and
 * icon, ignores the share entity, and registers itself as the share interceptor. WeChat's install
 * state comes from ShareManager during construction; when missing, the icon is disabled and each
 * share attempt is intercepted with an error toast.
 */
package com.duowan.bi.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bigger.share.IToShareInterceptor;
import com.bigger.share.ShareManager;
import com.bigger.share.entity.ShareEntity;
import com.bigger.share.ui.view.BaseShareView;
import com.duowan.bi.R;
import com.duowan.bi.view.ToastUtil;

/**
 * 好友分享Button
 */

public class WxFriendShareView extends BaseShareView implements IToShareInterceptor{

    private View iconView;
    /**
     * Overwritten in the constructor by the WeChat install check before the interceptor is
     * registered.
     */
    private boolean installed=true;

    public WxFriendShareView(Context context) {
        this(context,null);
    }

    public WxFriendShareView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }


    public WxFriendShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Install state is checked once, here; installing WeChat later does not re-enable the
        // icon.
        refreshEnabled();
        setToShareInterceptor(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.share_wx_friend_layout;
    }

    @Override
    public View getIconView() {
        if (iconView==null){
            iconView = findViewById(R.id.weixin_friend_iv);
        }
        return iconView;
    }

    @Override
    public void setTextVisibility(int visibility) {
        findViewById(R.id.weixin_friend_tv).setVisibility(visibility);
    }

    @Override
    public void setEntity(ShareEntity entity) {

    }

    @Override
    public boolean shareIntercept() {
        if (!installed){
            ToastUtil.showError("微信未安装");
            return true;
        }
        // Returning false means no interception when WeChat is present.
        return false;
    }

    private void refreshEnabled(){
        installed = ShareManager.getInstance().isWeChatInstalled();
        iconView.setEnabled(installed);
    }
}
