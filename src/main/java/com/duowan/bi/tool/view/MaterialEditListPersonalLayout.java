/*
 * Lays out a comment header in one row. The row holds a 36 dp avatar, then a column with the name
 * (plus an optional badge) over the time, then a favor area with the count and a heart. Callers
 * fill it through the setters and reach the heart through getFavorView. FavorIconView swaps the
 * drawable and, for showFavor, plays a bounce. The caller attaches the click handlers: one for the
 * whole favor area, and one shared by the avatar and the name.
 */
package com.duowan.bi.tool.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.duowan.bi.R;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The head of a comment: the author's avatar (ringed for members), name with an optional badge,
 * the time, and the favor button with its count.
 */
public class MaterialEditListPersonalLayout extends LinearLayout {

    /**
     * The heart of the favor button. favor/unfavor (and their show- forms) change it with a short
     * bounce, setFavor without one.
     */
    public static class FavorIconView extends AppCompatImageView {
        public FavorIconView(Context context) {
            super(context);
        }

        public void setFavor(boolean favor) {
            setImageResource(favor ? R.drawable.ic_favor_checked : R.drawable.ic_favor_uncheck);
        }

        public void showFavor() {
            setFavor(true);
            // Scales from 1 to 1.3 around the view's centre. With one REVERSE repeat it grows for
            // 150 ms, shrinks back for another 150 ms and ends at normal size.
            ScaleAnimation bounce = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            bounce.setDuration(150);
            bounce.setRepeatCount(1);
            bounce.setRepeatMode(Animation.REVERSE);
            startAnimation(bounce);
        }

        public void showUnfavor() {
            // No animation when a favor is taken back.
            setFavor(false);
        }
    }

    private final SimpleDraweeView avatarView;
    private final TextView nicknameView;
    private final ImageView nicknameIcon;
    private final TextView timeView;
    private final View favorLayout;
    private final FavorIconView favorView;
    private final TextView favorCountView;

    public MaterialEditListPersonalLayout(Context context) {
        this(context, null);
    }

    public MaterialEditListPersonalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        avatarView = new SimpleDraweeView(context);
        addView(avatarView, new LayoutParams(dp(36), dp(36)));

        LinearLayout nameColumn = new LinearLayout(context);
        nameColumn.setOrientation(VERTICAL);
        // Width 0 with weight 1 gives the name column the room left after the avatar and the favor
        // area. A long name is then cut with an ellipsis within that room.
        LayoutParams columnParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        columnParams.leftMargin = dp(8);
        addView(nameColumn, columnParams);

        LinearLayout nameRow = new LinearLayout(context);
        nameRow.setOrientation(HORIZONTAL);
        nameRow.setGravity(Gravity.CENTER_VERTICAL);
        nameColumn.addView(nameRow);
        nicknameView = new TextView(context);
        nicknameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        nicknameView.setTextColor(0xff666666);
        nicknameView.setSingleLine(true);
        nicknameView.setEllipsize(TextUtils.TruncateAt.END);
        nameRow.addView(nicknameView);
        nicknameIcon = new ImageView(context);
        nicknameIcon.setVisibility(GONE);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(14));
        iconParams.leftMargin = dp(4);
        nameRow.addView(nicknameIcon, iconParams);

        timeView = new TextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        timeView.setTextColor(0xff999999);
        nameColumn.addView(timeView);

        LinearLayout favor = new LinearLayout(context);
        favor.setOrientation(HORIZONTAL);
        favor.setGravity(Gravity.CENTER_VERTICAL);
        favor.setPadding(dp(8), dp(4), 0, dp(4));
        favorCountView = new TextView(context);
        favorCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        favorCountView.setTextColor(0xff999999);
        favor.addView(favorCountView);
        favorView = new FavorIconView(context);
        LayoutParams heartParams = new LayoutParams(dp(18), dp(18));
        heartParams.leftMargin = dp(4);
        favor.addView(favorView, heartParams);
        addView(favor);
        // The whole favor row, count and padding included, is the tap target set by
        // setFavorClickListener.
        favorLayout = favor;
    }

    private int dp(float value) {
        // Adds 0.5 before the int cast to round to the nearest pixel.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A member (user type other than 0) gets a golden ring round the avatar.
     */
    public void setUserMember(int userType) {
        // A fresh circle is built on every call, so switching from member to non-member removes
        // the ring. The avatar is round only once this method has been called.
        RoundingParams rounding = RoundingParams.asCircle();
        if (userType != 0) {
            // The ring is 1.5 dp wide: at density 3 that is 4.5 + 0.5 = 5 pixels.
            rounding.setBorder(0xffffc107, dp(1.5f));
        }
        avatarView.getHierarchy().setRoundingParams(rounding);
    }

    public void setAvatarUrl(String url) {
        avatarView.setImageURI(url);
    }

    /**
     * @param iconResId a badge after the name (the hot-comment mark), 0 for none
     */
    public void setNickname(String nickname, int iconResId) {
        nicknameView.setText(nickname);
        // A badge id of 0 hides the icon, so a reused header drops a badge left from an earlier
        // comment.
        if (iconResId != 0) {
            nicknameIcon.setImageResource(iconResId);
            nicknameIcon.setVisibility(VISIBLE);
        } else {
            nicknameIcon.setVisibility(GONE);
        }
    }

    public void setTime(String time) {
        timeView.setText(time);
    }

    /**
     * Takes text, so any formatting of the number is up to the caller.
     */
    public void setFavorCount(String count) {
        favorCountView.setText(count);
    }

    public FavorIconView getFavorView() {
        return favorView;
    }

    public void setFavorClickListener(OnClickListener listener) {
        favorLayout.setOnClickListener(listener);
    }

    public void setAvatarClickListener(OnClickListener listener) {
        // Avatar and name share one listener, so a tap on either leads to the same place.
        avatarView.setOnClickListener(listener);
        nicknameView.setOnClickListener(listener);
    }
}
