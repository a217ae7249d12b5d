/*
 * setData is the entry point: it stores the moment, which every click handler and refresh method
 * reads at the time it runs. Each refresh method redraws only its own part. updateFavorState
 * changes the favor counter inside the moment itself and does nothing until setData has supplied a
 * moment. setFavorListData also works without a moment and then relies on the list size alone.
 * Author, topic, favorer-row and media taps open screens directly; only favor, comment and follow
 * go to the host.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.biz.discovery.FavorPeopleListActivity;
import com.duowan.bi.biz.discovery.bean.FromType;
import com.duowan.bi.common.bean.ImageBean;
import com.duowan.bi.common.bean.VideoBean;
import com.duowan.bi.model.FollowButtonHelper;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.wup.ZB.ContentItem;
import com.duowan.bi.wup.ZB.Favor;
import com.duowan.bi.wup.ZB.Moment;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserProfile;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Header of the moment detail list: author row (avatar, nickname, follow button), text, pictures
 * and videos, the topic ("bar") name, the favor / comment counters and the row of people who
 * favored it. Built in code; the host gets the taps through
 * {@link OnMomentDetailViewActionListener#onAction(Moment, int)}: 0 favor, 1 comment, 2 follow.
 */
public class MomentDetailView extends LinearLayout {

    public interface OnMomentDetailViewActionListener {
        void onAction(Moment bean, int actionType);
    }

    public static final int ACTION_FAVOR = 0;
    public static final int ACTION_COMMENT = 1;
    public static final int ACTION_FOLLOW = 2;

    /**
     * At most this many favorer avatars are drawn; the count text still shows the full total.
     */
    private static final int MAX_FAVOR_AVATARS = 8;

    private OnMomentDetailViewActionListener listener;
    private Moment moment;
    /**
     * Stays -2 until setData is first called.
     */
    private int listType = -2;

    private final SimpleDraweeView avatar;
    private final TextView nickname;
    private final TextView followButton;
    private final TextView content;
    private final LinearLayout mediaLayout;
    private final TextView barName;
    private final TextView favorButton;
    private final TextView commentButton;
    private final LinearLayout favorListLayout;
    private final LinearLayout favorAvatars;
    private final TextView favorCount;

    public MomentDetailView(Context context) {
        this(context, null);
    }

    public MomentDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 12 dp on every side; mediaView subtracts 24 dp from the screen width to match.
        int pad = dp(12);
        setPadding(pad, pad, pad, pad);

        // author row
        LinearLayout authorRow = new LinearLayout(context);
        authorRow.setOrientation(HORIZONTAL);
        authorRow.setGravity(Gravity.CENTER_VERTICAL);
        avatar = new SimpleDraweeView(context);
        avatar.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        authorRow.addView(avatar, new LayoutParams(dp(40), dp(40)));
        nickname = text(context, 15, 0xff262626);
        // Zero width with weight 1 gives the nickname all the space left between the avatar and
        // the follow button.
        LayoutParams nickLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        nickLp.leftMargin = dp(10);
        authorRow.addView(nickname, nickLp);
        followButton = text(context, 13, 0xff262626);
        followButton.setPadding(dp(10), dp(4), dp(10), dp(4));
        authorRow.addView(followButton);
        addView(authorRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        content = text(context, 15, 0xff262626);
        content.setLineSpacing(dp(3), 1f);
        content.setTextIsSelectable(true);
        addView(content, marginTop(dp(10)));

        mediaLayout = new LinearLayout(context);
        mediaLayout.setOrientation(VERTICAL);
        addView(mediaLayout, marginTop(dp(6)));

        barName = text(context, 13, 0xffffa200);
        addView(barName, marginTop(dp(8)));

        // favor / comment counters
        LinearLayout actionRow = new LinearLayout(context);
        actionRow.setOrientation(HORIZONTAL);
        favorButton = text(context, 13, 0xff999999);
        favorButton.setGravity(Gravity.CENTER);
        commentButton = text(context, 13, 0xff999999);
        commentButton.setGravity(Gravity.CENTER);
        // Equal weights split the row into two halves.
        actionRow.addView(favorButton, new LayoutParams(0, dp(36), 1f));
        actionRow.addView(commentButton, new LayoutParams(0, dp(36), 1f));
        addView(actionRow, marginTop(dp(8)));

        // people who favored it
        favorListLayout = new LinearLayout(context);
        favorListLayout.setOrientation(HORIZONTAL);
        favorListLayout.setGravity(Gravity.CENTER_VERTICAL);
        favorAvatars = new LinearLayout(context);
        favorAvatars.setOrientation(HORIZONTAL);
        favorListLayout.addView(favorAvatars, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        favorCount = text(context, 12, 0xff999999);
        favorListLayout.addView(favorCount);
        // Hidden until setFavorListData gets a non-empty list; refreshFavor checks this visibility
        // to decide whether to write favorCount.
        favorListLayout.setVisibility(GONE);
        addView(favorListLayout, marginTop(dp(6)));

        avatar.setOnClickListener(authorClick);
        nickname.setOnClickListener(authorClick);
        followButton.setOnClickListener(v -> fire(ACTION_FOLLOW));
        favorButton.setOnClickListener(v -> fire(ACTION_FAVOR));
        commentButton.setOnClickListener(v -> fire(ACTION_COMMENT));
        barName.setOnClickListener(v -> {
            // A topic id of 0 or less means there is no topic, so the label does nothing.
            if (moment != null && moment.iBarId > 0) {
                ImageViewerLauncher.openTopic(getContext(), moment.iBarId, moment.sBarName, FromType.NULL);
            }
        });
        // Opens the full list of people who favored the moment, keyed by its id.
        favorListLayout.setOnClickListener(v -> {
            if (moment != null) {
                FavorPeopleListActivity.start(getContext(), moment.lMomId);
            }
        });
    }

    /**
     * Field initializers run right after super returns and before the constructor body, so this
     * listener already exists when the constructor assigns it, even though it appears later in the
     * file; a uid of 0 or less opens nothing.
     */
    private final OnClickListener authorClick = v -> {
        if (moment != null && moment.lUid > 0) {
            ImageViewerLauncher.openUserProfile(getContext(), moment.lUid, "moment_detail");
        }
    };

    public void setOnMomentDetailActionListener(OnMomentDetailViewActionListener listener) {
        this.listener = listener;
    }

    private void fire(int action) {
        // Reads the current moment at tap time, so after a new setData the taps report the new
        // bean.
        if (listener != null && moment != null) {
            listener.onAction(moment, action);
        }
    }

    /** Shows the moment; listType is the list it was opened from (kept for statistics). */
    public void setData(Moment bean, int listType) {
        // Stored even when null; a null bean makes every handler and refresh a no-op, while the
        // views keep showing the previous moment.
        this.moment = bean;
        this.listType = listType;
        if (bean == null) {
            return;
        }
        bindAuthor(bean.tUserInfo);
        // The follow button is hidden only on the logged-in user's own moment; when nobody is
        // logged in it shows for every moment.
        boolean mine = UserModel.isLogined() && bean.lUid == UserModel.getUid();
        followButton.setVisibility(mine ? GONE : VISIBLE);
        FollowButtonHelper.updateState(followButton, bean.iRelation);

        content.setText(bean.sContent);
        content.setVisibility(TextUtils.isEmpty(bean.sContent) ? GONE : VISIBLE);
        // The topic name is wrapped in # on both sides, so Cats becomes #Cats#; an empty name
        // hides the label.
        barName.setText(TextUtils.isEmpty(bean.sBarName) ? "" : "#" + bean.sBarName + "#");
        barName.setVisibility(TextUtils.isEmpty(bean.sBarName) ? GONE : VISIBLE);
        // Media and counters are rebuilt on every setData, so calling it again replaces the
        // earlier frames.
        bindMedia(bean.vItem);
        refreshFavor();
        refreshCommentCount();
    }

    private void bindAuthor(UserBase user) {
        // A null user leaves the previous avatar and nickname in place.
        if (user != null) {
            ImageSelectorUtil.loadImage(avatar, user.sIcon);
            nickname.setText(user.sNickname);
        }
    }

    /** Re-reads the author's avatar and nickname from the logged-in profile (the author is me). */
    public void refreshAuthorView() {
        UserProfile profile = UserModel.getUserProfile();
        // Nothing changes without a profile or its base.
        if (profile != null && profile.tBase != null) {
            bindAuthor(profile.tBase);
        }
    }

    /** Sets the favor state of this moment (1 favored, 0 not) and moves the counter with it. */
    public void updateFavorState(long momentId, int state) {
        // Events for other moment ids are ignored.
        if (moment == null || moment.lMomId != momentId) {
            return;
        }
        // Any non-zero iOperate counts as favored, and the counter moves only when the state
        // actually changes. Example: iFavorNum 5 and iOperate 0 with state 1 gives 6; a second
        // call with state 1 keeps 6; state 0 then gives 5, and the max keeps the counter from
        // going below 0.
        int old = moment.iOperate == 0 ? 0 : 1;
        int now = state == 0 ? 0 : 1;
        if (old != now) {
            moment.iFavorNum = Math.max(0, moment.iFavorNum + (now == 1 ? 1 : -1));
        }
        moment.iOperate = now;
        refreshFavor();
    }

    public void refreshCommentCount() {
        if (moment != null) {
            // A zero or negative count shows the label alone, without a number.
            commentButton.setText(moment.iCommentNum > 0 ? "评论 " + moment.iCommentNum : "评论");
        }
    }

    private void refreshFavor() {
        if (moment == null) {
            return;
        }
        // Example: 3 favors shows the label followed by " 3"; 0 shows the label alone. The label
        // and the orange color switch on iOperate.
        String count = moment.iFavorNum > 0 ? " " + moment.iFavorNum : "";
        favorButton.setText((moment.iOperate != 0 ? "已赞" : "赞") + count);
        favorButton.setTextColor(moment.iOperate != 0 ? 0xffffa200 : 0xff999999);
        // favorCount is written only while the favorer row is visible; when the row appears later,
        // setFavorListData writes it.
        if (favorListLayout.getVisibility() == VISIBLE) {
            favorCount.setText(moment.iFavorNum + "人赞过 >");
        }
    }

    /** Shows the first avatars of the people who favored the moment; empty or null hides the row. */
    public void setFavorListData(List<Favor> favors) {
        favorAvatars.removeAllViews();
        if (favors == null || favors.isEmpty()) {
            favorListLayout.setVisibility(GONE);
            return;
        }
        favorListLayout.setVisibility(VISIBLE);
        // Stops after MAX_FAVOR_AVATARS entries; null entries still use up a slot, so fewer
        // avatars may show.
        for (int i = 0; i < favors.size() && i < MAX_FAVOR_AVATARS; i++) {
            final Favor favor = favors.get(i);
            if (favor == null) {
                continue;
            }
            SimpleDraweeView v = new SimpleDraweeView(getContext());
            v.getHierarchy().setRoundingParams(RoundingParams.asCircle());
            ImageSelectorUtil.loadImage(v, favor.sIcon);
            LayoutParams lp = new LayoutParams(dp(28), dp(28));
            lp.rightMargin = dp(6);
            // Each avatar opens the profile of its own favorer, captured through the final favor.
            v.setOnClickListener(x -> ImageViewerLauncher.openUserProfile(getContext(), favor.lUid, "moment_favor"));
            favorAvatars.addView(v, lp);
        }
        // The total is the larger of the moment's counter and the list size, so a counter that
        // lags the list is not shown; for example, iFavorNum 3 with 5 favors gives 5.
        int total = moment != null ? Math.max(moment.iFavorNum, favors.size()) : favors.size();
        favorCount.setText(total + "人赞过 >");
    }

    private void bindMedia(List<ContentItem> items) {
        mediaLayout.removeAllViews();
        if (items == null || items.isEmpty()) {
            mediaLayout.setVisibility(GONE);
            return;
        }
        mediaLayout.setVisibility(VISIBLE);
        final ArrayList<ImageBean> beans = new ArrayList<>();
        for (ContentItem item : items) {
            if (item == null) {
                continue;
            }
            ImageBean bean = new ImageBean();
            // An item counts as a video only if it has a non-empty video URL, and its cover
            // becomes the path. Otherwise a non-empty picture URL is used, and it is marked as a
            // GIF when ".gif" appears anywhere in the lowercased URL. Items with neither are
            // skipped and take no index.
            if (item.tVideo != null && !TextUtils.isEmpty(item.tVideo.sVideoUrl)) {
                bean.setPath(item.tVideo.sCoverUrl);
                bean.setVideo(new VideoBean(item.tVideo.sCoverUrl, item.tVideo.sVideoUrl));
            } else if (!TextUtils.isEmpty(item.sPicUrl)) {
                bean.setPath(item.sPicUrl);
                bean.setGif(item.sPicUrl.toLowerCase().contains(".gif"));
            } else {
                continue;
            }
            // index is the bean's place in beans, not in items, so skipped items do not shift the
            // viewer; all frames share this one list, which is complete by tap time, so every
            // frame opens the viewer over all the media.
            final int index = beans.size();
            beans.add(bean);
            mediaLayout.addView(mediaView(item, index, beans), marginTop(dp(6)));
        }
    }

    private View mediaView(ContentItem item, final int index, final ArrayList<ImageBean> beans) {
        // Screen width minus the 24 dp of left and right padding.
        int width = getResources().getDisplayMetrics().widthPixels - dp(24);
        boolean video = item.tVideo != null && !TextUtils.isEmpty(item.tVideo.sVideoUrl);
        int height = width;
        // Pictures are square, while videos with a known size keep their ratio, computed in long
        // to avoid int overflow. Example: width 1000 and a 1080×1920 video give 1000*1920/1080 =
        // 1777.
        if (video && item.tVideo.iWidth > 0 && item.tVideo.iHeight > 0) {
            height = (int) ((long) width * item.tVideo.iHeight / item.tVideo.iWidth);
        }
        FrameLayout frame = new FrameLayout(getContext());
        SimpleDraweeView image = new SimpleDraweeView(getContext());
        ImageSelectorUtil.loadImage(image, video ? item.tVideo.sCoverUrl : item.sPicUrl);
        // The height is capped at twice the width, so a 1:3 video 1000 wide shows 1000×2000 rather
        // than 1000×3000.
        frame.addView(image, new FrameLayout.LayoutParams(width, Math.min(height, width * 2)));
        if (video) {
            ImageView play = new ImageView(getContext());
            play.setImageResource(android.R.drawable.ic_media_play);
            frame.addView(play, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.CENTER));
        }
        frame.setOnClickListener(v -> ImageViewerLauncher.launchImageViewer(getContext(), beans, index, 0));
        return frame;
    }

    private TextView text(Context context, int sp, int color) {
        TextView tv = new TextView(context);
        // Sizes are in sp, so they follow the user's font scale.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        return tv;
    }

    private LayoutParams marginTop(int top) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = top;
        return lp;
    }

    private int dp(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 10 dp is 27.5
        // and becomes 28, and 12 dp is 33.0 and stays 33.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
