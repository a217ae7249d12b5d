/*
 * A frame that centers a column built in code: a fixed message, a comment text and a close text.
 * Callers attach listeners through the two setters or through the public fields.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Over a material that is unlocked by commenting: a button to comment and one to close.
 */
public class MaterialCommentLayout extends FrameLayout {
    public final TextView commentBtn;
    public final TextView closeBtn;

    public MaterialCommentLayout(Context context) {
        this(context, null);
    }

    public MaterialCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView message = new TextView(context);
        message.setText("评论后即可解锁该素材");
        commentBtn = new TextView(context);
        commentBtn.setText("去评论");
        closeBtn = new TextView(context);
        closeBtn.setText("关闭");
        box.addView(message);
        box.addView(commentBtn);
        box.addView(closeBtn);
        // WRAP_CONTENT with CENTER gravity keeps the column in the middle of the frame.
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Shows the layout afresh.
     */
    public void refresh() {
        // requestLayout only schedules a new measure and layout pass; no text or listener changes.
        requestLayout();
    }

    public void setCommentBtnClickListener(OnClickListener listener) {
        commentBtn.setOnClickListener(listener);
    }

    public void setCloseBtnClickListener(OnClickListener listener) {
        closeBtn.setOnClickListener(listener);
    }
}
