/*
 * Stays GONE from construction until setTopUser supplies a user. From then on it holds a photo
 * wall that belongs to someone else: it gives the wall the page id and the user's pictures and
 * starts it. The hosting page has to forward its lifecycle through resume and stop, and both calls
 * do nothing until a non-null wall has been passed in. barId is kept from the last setTopUser and
 * is the only state the tap handler reads.
 */
package com.duowan.bi.biz.discovery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.biz.discovery.TopicUserRankListActivity;
import com.duowan.bi.biz.user.view.UserProfilePhotoWallLayout;
import com.duowan.bi.wup.ZB.UserSort;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The topic's top user: avatar, name and why, with the user's photos on the header's photo wall.
 * A tap opens the topic's user ranking. The wall turns while the page shows (resume/stop).
 */
public class TopicHeaderRankLayout extends LinearLayout implements View.OnClickListener {
    private final SimpleDraweeView avatarView;
    private final TextView nameView;
    private final TextView rankView;
    private UserProfilePhotoWallLayout photoWall;
    private int barId;

    public TopicHeaderRankLayout(Context context) {
        this(context, null);
    }

    public TopicHeaderRankLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Starting hidden keeps an empty row from showing before any top user is known.
        setVisibility(GONE);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        // Vertical padding is half the horizontal padding. With density 2, that is 24px on the
        // sides and 12px on the top and bottom.
        setPadding(pad, pad / 2, pad, pad / 2);
        avatarView = new SimpleDraweeView(context);
        avatarView.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        addView(avatarView, new LayoutParams((int) (32 * density), (int) (32 * density)));
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nameView.setTextColor(0xffffffff);
        // Width 0 with weight 1 lets the name take the free space, which pushes rankView to the
        // right edge.
        LayoutParams nameParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        nameParams.leftMargin = (int) (8 * density);
        addView(nameView, nameParams);
        rankView = new TextView(context);
        rankView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        rankView.setTextColor(0xffffd24d);
        addView(rankView);
        setOnClickListener(this);
    }

    /**
     * photoWall may be null, in which case only the row is filled in. Each call replaces the
     * stored wall and barId, so later resume, stop and tap calls act on the newest values.
     */
    public void setTopUser(UserSort user, int barId, UserProfilePhotoWallLayout photoWall, int pageId) {
        this.barId = barId;
        this.photoWall = photoWall;
        avatarView.setImageURI(user.sIcon);
        nameView.setText(user.sNickname);
        rankView.setText(user.sSortMsg);
        setVisibility(VISIBLE);
        if (photoWall != null) {
            photoWall.setPageId(pageId);
            photoWall.setPhotos(user.vPic, false);
            photoWall.start();
        }
    }

    public void resume() {
        if (photoWall != null) {
            photoWall.start();
        }
    }

    public void stop() {
        if (photoWall != null) {
            photoWall.stop();
        }
    }

    @Override
    public void onClick(View v) {
        // barId starts at 0. A tap before setTopUser, or after it was given an id of 0 or less,
        // does nothing.
        if (barId > 0) {
            TopicUserRankListActivity.start(getContext(), barId);
        }
    }
}
