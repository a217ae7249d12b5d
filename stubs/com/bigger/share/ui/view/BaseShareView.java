// Stand-in for the share SDK (not served): a share button that shows getLayoutId() and shares its entity through ShareManager when its icon is tapped.
package com.bigger.share.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bigger.share.IToShareInterceptor;
import com.bigger.share.ShareManager;
import com.bigger.share.entity.ShareEntity;

public abstract class BaseShareView extends FrameLayout {
    private ShareEntity shareEntity;
    private IToShareInterceptor interceptor;

    public BaseShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getLayoutId() != 0) {
            inflate(context, getLayoutId(), this);
        }
        View iconView = getIconView();
        (iconView != null ? iconView : this).setOnClickListener(v -> share());
    }

    public abstract int getLayoutId();

    public abstract View getIconView();

    public abstract void setTextVisibility(int visibility);

    public ShareEntity getShareEntity() {
        return shareEntity;
    }

    public void setShareEntity(ShareEntity shareEntity) {
        this.shareEntity = shareEntity;
    }

    public void setToShareInterceptor(IToShareInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    private void share() {
        if (interceptor != null) {
            interceptor.setEntity(shareEntity);
            if (interceptor.shareIntercept()) {
                return;
            }
        }
        if (shareEntity != null) {
            ShareManager.getInstance().share(getContext(), shareEntity, null);
        }
    }
}
