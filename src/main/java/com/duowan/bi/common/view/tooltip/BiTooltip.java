/*
 * Shows a content view in a PopupWindow next to an anchor view. A Builder collects the content,
 * anchor, side, outside-touch dismissal and a dismiss listener, and build wraps those settings.
 * Each show creates a new popup from them, measures the content and works out offsets from the
 * anchor for showAsDropDown. dismiss and isShowing act on the popup made by the latest show.
 */
package com.duowan.bi.common.view.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A tip shown next to a view (above, below or beside it); it closes on an outside touch when so
 * built, and tells its dismiss listener.
 */
public class BiTooltip {

    public interface OnDismissListener {
        void onDismiss(BiTooltip tooltip);
    }

    /**
     * Settings are read from the builder at show time, so changes made to it after build still
     * affect the next show.
     */
    private final Builder builder;
    private PopupWindow popup;

    private BiTooltip(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        // Without an anchor or content there is nothing to place, so no popup is made.
        if (builder.anchorView == null || builder.contentView == null) {
            return;
        }
        // A view can have only one parent, so content still attached somewhere, for example from
        // an earlier show, is detached first.
        if (builder.contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) builder.contentView.getParent()).removeView(builder.contentView);
        }
        popup = new PopupWindow(builder.contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(builder.dismissOnOutsideTouch);
        popup.setFocusable(false);
        // Some platform versions dismiss on an outside touch only when the popup has a background,
        // which is why a transparent drawable is set.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (builder.onDismissListener != null) {
                    builder.onDismissListener.onDismiss(BiTooltip.this);
                }
            }
        });
        // Passing UNSPECIFIED for both sides measures the content at its natural size, which the
        // offsets below need.
        builder.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int xOffset = 0;
        int yOffset = 0;
        // showAsDropDown places the popup below the anchor's bottom-left corner, so TOP lifts it
        // by the anchor's height plus its own. Gravity is compared exactly, so BOTTOM, START, END
        // or combined values leave both offsets 0.
        if (builder.gravity == Gravity.TOP) {
            yOffset = -(builder.anchorView.getHeight() + builder.contentView.getMeasuredHeight());
        } else if (builder.gravity == Gravity.LEFT || builder.gravity == Gravity.RIGHT) {
            // LEFT puts the content's right edge at the anchor's left edge; RIGHT starts the
            // content at the anchor's right edge.
            xOffset = builder.gravity == Gravity.LEFT
                    ? -builder.contentView.getMeasuredWidth() : builder.anchorView.getWidth();
            // Centres the content vertically on the anchor. For a 100 px anchor and 40 px content
            // the offset is -70, which puts the content's top 30 px below the anchor's top.
            yOffset = -(builder.anchorView.getHeight() + builder.contentView.getMeasuredHeight()) / 2;
        }
        popup.showAsDropDown(builder.anchorView, xOffset, yOffset);
    }

    public boolean isShowing() {
        // Returns false before the first show.
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        // Does nothing before the first show. The dismiss listener runs through the popup's own
        // dismiss callback.
        if (popup != null) {
            popup.dismiss();
        }
    }

    public static class Builder {
        private final Context context;
        private View contentView;
        private View anchorView;
        /**
         * By default the tip goes below the anchor.
         */
        private int gravity = Gravity.BOTTOM;
        private boolean dismissOnOutsideTouch = true;
        private OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The content; textViewId names its text view (0 for none).
         */
        public Builder contentView(View contentView, int textViewId) {
            this.contentView = contentView;
            return this;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder closeToAnchor(boolean close) {
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            this.dismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder animated(boolean animated) {
            return this;
        }

        public Builder sound(boolean sound) {
            return this;
        }

        public Builder vibrate(boolean vibrate) {
            return this;
        }

        public Builder arrowWidth(float width) {
            return this;
        }

        public Builder arrowHeight(float height) {
            return this;
        }

        public Builder arrowOffset(float offset) {
            return this;
        }

        public Builder arrowDrawable(Drawable drawable) {
            return this;
        }

        public Builder onDismissListener(OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            return this;
        }

        public BiTooltip build() {
            return new BiTooltip(this);
        }
    }
}
