// Replacement for BubbleView (com.cpiz.android.bubbleview, not served), written from its callers: a popup that shows a bubble with its arrow at an anchor view.
package com.cpiz.android.bubbleview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BubblePopupWindow extends PopupWindow {

    private final BubbleStyle bubbleView;
    private int padding;

    public BubblePopupWindow(View contentView, BubbleStyle bubbleView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.bubbleView = bubbleView;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /** The least space (px) kept between the bubble and the screen edges. */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * Shows the bubble beside the anchor with its arrow pointing at it: an Up arrow puts the bubble
     * below the anchor, Down above, Left to the right, Right to the left; targetOffset is the gap (px).
     */
    public void showArrowTo(View anchor, BubbleStyle.ArrowDirection direction, int targetOffset) {
        if (bubbleView != null) {
            bubbleView.setArrowDirection(direction);
        }
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x;
        int y;
        switch (direction) {
            case Up:
                x = location[0] + (anchor.getWidth() - width) / 2;
                y = location[1] + anchor.getHeight() + targetOffset;
                break;
            case Down:
                x = location[0] + (anchor.getWidth() - width) / 2;
                y = location[1] - height - targetOffset;
                break;
            case Left:
                x = location[0] + anchor.getWidth() + targetOffset;
                y = location[1] + (anchor.getHeight() - height) / 2;
                break;
            default:
                x = location[0] - width - targetOffset;
                y = location[1] + (anchor.getHeight() - height) / 2;
                break;
        }
        int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
        x = Math.max(padding, Math.min(x, screenWidth - width - padding));
        showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x, Math.max(padding, y));
    }
}
