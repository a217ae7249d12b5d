/*
 * Builds its children in code, top to bottom: a frame holding the circular avatar with the rank
 * icon over its top-start corner, then the name, then the ribbon. The setters only forward to
 * those children, and sizes are given in dp and turned into pixels with the screen density.
 */
package com.duowan.bi.biz.discovery.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A recommended user: round avatar with a rank medal, the name, and a ribbon telling why the user
 * is recommended.
 */
public class RecommendedUserItemView extends LinearLayout {
    private final SimpleDraweeView avatarView;
    private final ImageView rankIconView;
    private final TextView nameView;
    private final TextView ribbonView;

    public RecommendedUserItemView(Context context) {
        this(context, null);
    }

    public RecommendedUserItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // dp rounds to the nearest pixel: at density 2.75, 6 dp is 16.5 + 0.5, truncated to 17 px.
        int pad = dp(6);
        setPadding(pad, pad, pad, pad);

        FrameLayout avatarLayout = new FrameLayout(context);
        avatarView = new SimpleDraweeView(context);
        // Fresco's rounding clips the avatar to a circle whatever the picture's shape.
        avatarView.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        avatarLayout.addView(avatarView, new FrameLayout.LayoutParams(dp(56), dp(56), Gravity.CENTER));
        rankIconView = new ImageView(context);
        // The medal stays hidden until setUserRankIconVisible(true), even after an icon is set.
        rankIconView.setVisibility(GONE);
        // It is added after the avatar, so it is drawn over it.
        avatarLayout.addView(rankIconView, new FrameLayout.LayoutParams(dp(20), dp(20), Gravity.TOP | Gravity.START));
        addView(avatarLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        nameView.setTextColor(0xff333333);
        nameView.setSingleLine(true);
        // A long name ends in an ellipsis on a single line.
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.CENTER);
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = dp(4);
        addView(nameView, nameParams);

        ribbonView = new TextView(context);
        ribbonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        ribbonView.setTextColor(0xffffffff);
        ribbonView.setSingleLine(true);
        ribbonView.setEllipsize(TextUtils.TruncateAt.END);
        ribbonView.setGravity(Gravity.CENTER);
        // The ribbon starts visible with no text; setUserRibbon hides it for an empty or null
        // text.
        addView(ribbonView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setUserName(String name) {
        nameView.setText(name);
    }

    public void setUserNameTextColor(int color) {
        nameView.setTextColor(color);
    }

    public void setUserAvatar(String url) {
        avatarView.setImageURI(url);
    }

    public void setUserRibbon(String text) {
        ribbonView.setText(text);
        // Visibility follows the text, so a later empty text hides a ribbon that was shown before.
        ribbonView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setUserRibbonSize(int width, int height) {
        // The cast holds because the ribbon was added to this LinearLayout with its LayoutParams.
        LayoutParams params = (LayoutParams) ribbonView.getLayoutParams();
        params.width = width;
        // Values are pixels, or MATCH_PARENT and WRAP_CONTENT.
        params.height = height;
        // Setting the params again is what makes the new size take effect in layout.
        ribbonView.setLayoutParams(params);
    }

    public void setUserRibbonMargins(int left, int top, int right, int bottom) {
        LayoutParams params = (LayoutParams) ribbonView.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        ribbonView.setLayoutParams(params);
    }

    public void setUserRibbonBackground(int resId) {
        ribbonView.setBackgroundResource(resId);
    }

    public void setUserRankIcon(int resId) {
        rankIconView.setImageResource(resId);
    }

    public void setUserRankIconVisible(boolean visible) {
        rankIconView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * A short bounce of the avatar, when the top user changes.
     */
    public void playAnimation() {
        // Scales the avatar to 1.2 times its size about its centre.
        ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        // One reverse repeat brings it back, so the bounce lasts 400 ms and ends at normal size.
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        avatarView.startAnimation(animation);
    }
}
