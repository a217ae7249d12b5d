/*
 * Share button for WeChat Moments: it names its layout and icon, ignores the share entity, and
 * registers itself as the share interceptor. It asks ShareManager whether WeChat is installed,
 * disables the icon when it is not, and intercepts each share attempt with a WeChat-missing error
 * toast in that case.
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

public class WXMomentShareView extends BaseShareView implements IToShareInterceptor{

    private View iconView;
    /**
     * Overwritten in the constructor by the WeChat install check, so shareIntercept works from the
     * checked value.
     */
    private boolean installed=true;

    public WXMomentShareView(Context context) {
        this(context,null);
    }

    public WXMomentShareView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }


    public WXMomentShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Install state is read only here, so it reflects the moment the view was created.
        refreshEnabled();
        setToShareInterceptor(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.share_wx_moment_layout;
    }

    @Override
    public View getIconView() {
        if (iconView==null){
            iconView = findViewById(R.id.weixin_moment_iv);
        }
        return iconView;
    }

    @Override
    public void setTextVisibility(int visibility) {
        findViewById(R.id.weixin_moment_tv).setVisibility(visibility);
    }

    @Override
    public void setEntity(ShareEntity entity) {

    }

    @Override
    public boolean shareIntercept() {
        // Returns true to intercept when WeChat is missing; otherwise false.
        if (!installed){
            ToastUtil.showError("微信未安装");
            return true;
        }
        return false;
    }

    private void refreshEnabled(){
        installed = ShareManager.getInstance().isWeChatInstalled();
        iconView.setEnabled(installed);
    }
}
