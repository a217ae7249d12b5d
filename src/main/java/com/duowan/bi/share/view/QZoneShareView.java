/*
 * Share button for QQ Zone, built like the other share views: it names its layout and icon,
 * ignores the share entity, and registers itself as the share interceptor. It asks ShareManager
 * whether QQ is installed, disables the icon when it is not, and answers each share attempt with a
 * QQ-missing error toast in that case.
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

public class QZoneShareView extends BaseShareView implements IToShareInterceptor {

    private View iconView;
    /**
     * Set in the constructor from the QQ install check before the interceptor is registered.
     */
    private boolean installed;

    public QZoneShareView(Context context) {
        this(context,null);
    }

    public QZoneShareView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }


    public QZoneShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Install state is checked once, here; a later install or removal of QQ is not picked up.
        refreshEnabled();
        setToShareInterceptor(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.share_qq_zone_layout;
    }

    @Override
    public View getIconView() {
        if (iconView==null){
            iconView = findViewById(R.id.qq_zone_iv);
        }
        return iconView;
    }

    @Override
    public void setTextVisibility(int visibility) {
        findViewById(R.id.qq_zone_tv).setVisibility(visibility);
    }

    @Override
    public void setEntity(ShareEntity entity) {

    }

    @Override
    public boolean shareIntercept() {
        if (!installed){
            ToastUtil.showError("QQ未安装");
            return true;
        }
        return false;
    }

    private void refreshEnabled(){
        installed = ShareManager.getInstance().isQQInstalled();
        iconView.setEnabled(installed);
    }
}
