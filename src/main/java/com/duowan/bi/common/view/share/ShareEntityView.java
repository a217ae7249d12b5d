/*
 * A text button for sharing. The host sets a ShareEntity, and a tap hands it, together with the
 * view's activity, to ShareUtil.share and then tells the optional click listener. Subclasses only
 * supply the default label.
 */
package com.duowan.bi.common.view.share;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.duowan.bi.entity.ShareEntity;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.ShareUtil;

/**
 * A share button: a tap shares its entity (to the app the entity names) and tells the share
 * click listener.
 */
abstract class ShareEntityView extends AppCompatTextView {
    private ShareEntity shareEntity;
    private View.OnClickListener shareClickListener;

    ShareEntityView(Context context, AttributeSet attrs, String label) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // The label is only a fallback, so text given in the layout XML is kept.
        if (getText() == null || getText().length() == 0) {
            setText(label);
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = AppContextHolder.getActivity(getContext());
                // Sharing is skipped when no entity is set or no activity can be found for the
                // view's context, but the click listener is still told.
                if (shareEntity != null && activity != null) {
                    ShareUtil.share(activity, shareEntity);
                }
                if (shareClickListener != null) {
                    shareClickListener.onClick(v);
                }
            }
        });
    }

    public void setShareEntity(ShareEntity entity) {
        this.shareEntity = entity;
    }

    public void setShareClickListener(View.OnClickListener listener) {
        this.shareClickListener = listener;
    }
}
