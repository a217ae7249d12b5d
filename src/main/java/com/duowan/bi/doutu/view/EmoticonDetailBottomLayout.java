/*
 * Bottom bar of the emoticon detail screen, with a collect/uncollect toggle and a comment button.
 * bindData must run before any click that requests a collect change, because the request uses the
 * stored activity for the loading hint and the stored detail for the ids. A collect click sends a
 * network request. On success the callback posts events, flips the stored detail's isCollection
 * and relabels the button. markDetached stops the callback from touching views or the activity,
 * but CollectChangedEvent is still posted. Comment clicks are only forwarded to an external
 * listener.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.duowan.bi.R;
import com.duowan.bi.doutu.EmoticonDetailActivity;
import com.duowan.bi.ebevent.CollectChangedEvent;
import com.duowan.bi.ebevent.EmoticonDetailUpdateEvent;
import com.duowan.bi.entity.EmoticonDetailBean;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.StoreEmoticonDataRequest;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class EmoticonDetailBottomLayout extends LinearLayout implements View.OnClickListener {
    private View collectLayout;
    private TextView collectText;//收藏或取消收藏标签
    private View commentLayout;
    private View bottomDivider;
    /**
     * The same object passed to bindData; the request callback mutates its isCollection on success
     * and posts it in EmoticonDetailUpdateEvent.
     */
    private EmoticonDetailBean emoticonDetail;
    /**
     * Set once by markDetached and never cleared; the response callback checks it before touching
     * views or the activity.
     */
    private boolean detached;
    /**
     * Assigned on every bindData call, even when the detail passed is null.
     */
    private EmoticonDetailActivity activity;

    public EmoticonDetailBottomLayout(Context context) {
        this(context, null);
    }

    public EmoticonDetailBottomLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmoticonDetailBottomLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.emoticon_detail_bottom_layout, this);

        collectLayout = findViewById(R.id.collect_emoticon_layout);
        commentLayout = findViewById(R.id.comment_layout);
        collectText = (TextView) findViewById(R.id.collect_emoticon_tv);
        TextView commentText = (TextView) findViewById(R.id.comment_tv);
        bottomDivider = findViewById(R.id.bottom_divider);
        collectLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == collectLayout) {
            // A user who is not logged in is sent to login. A logged-in user with no tId, or a
            // click before any detail is bound, does nothing.
            if (UserModel.getUserProfile() == null) {
                ImageViewerLauncher.startLogin(getContext());
            } else if (UserModel.getUserProfile().tId != null && emoticonDetail != null) {
                // Operation 2 uncollects and 1 collects: with isCollection 1 the request sends 2,
                // and with any other value it sends 1.
                requestCollect(UserModel.getUid(), emoticonDetail.emoticonId, emoticonDetail.isCollection == 1 ? 2 : 1);
                // The statistics label is chosen from the state before the toggle and is reported
                // before the response arrives, so failed requests are counted too.
                StatisticsUtil2.reportEvent(getContext(), "EmojiPackageDetailFavorBtnClick", emoticonDetail.isCollection == 1 ? "取消收藏" : "收藏");
            }
        } else if (view == commentLayout) {
            if (commentBtnClickListener != null) {
                commentBtnClickListener.onBottomCommentBtnClick(view);
            }
        }
    }

    private void requestCollect(final long uId, final String emoticonId, final int operType) {
        // The loading hint is hidden only inside the callback and only while not detached.
        activity.showBlankLoadingHint();
        StoreEmoticonDataRequest.storeEmoticon(uId, emoticonId, operType, new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                if (response.resultCode == ResponseCode2.SUCCESS) {
                    // Posted even after detach so other subscribers still learn the collection
                    // changed.
                    EventBus.getDefault().post(new CollectChangedEvent(1));
                    if (!detached) {
                        activity.hideLoadingView();
                        // Operation 1 means now collected (1); anything else means uncollected
                        // (0). The label and icon below are derived from this new value.
                        emoticonDetail.isCollection = (operType == 1 ? 1 : 0);
                        collectText.setText(emoticonDetail.isCollection == 1 ? "已收藏" : "收藏表情包");
                        int resId = emoticonDetail.isCollection == 1 ? R.drawable.emoticon_detail_had_collect_icon_normal : R.drawable.emoticon_detail_can_collect_icon_normal;
                        collectText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                        ToastUtil.showSuccess(operType == 1 ? "已收藏并同步到悬浮球" : "已取消收藏！");
                        EventBus.getDefault().post(new EmoticonDetailUpdateEvent(emoticonDetail));
                    }
                } else {
                    // On failure the stored detail is left unchanged, so the next click retries
                    // the same operation.
                    if (!detached) {
                        activity.hideLoadingView();
                        ToastUtil.showFailure(operType == 1 ? "收藏失败！" : "取消收藏失败！");
                    }
                }
            }
        });
    }

    public void markDetached() {
        detached = true;
    }

    /**
     * True only when a user with a tId is logged in and the bound detail's uId equals that user's
     * lUid; it is false before bindData.
     */
    private boolean isOwner() {
        if (UserModel.getUserProfile() != null && UserModel.getUserProfile().tId != null) {
            return (emoticonDetail != null) && (emoticonDetail.uId == UserModel.getUserProfile().tId.lUid);
        }
        return false;
    }

    /**
     * enabledStore marks the user's own favourites package, whose id is uId plus
     * "_mystoreloveemoticon", e.g. uId 42 gives "42_mystoreloveemoticon". Owner of that package:
     * the whole bar is hidden. Owner otherwise: only comment shows. Non-owner of that package:
     * only collect shows. Non-owner otherwise: both show with the divider. The collect label and
     * icon are set only in the non-owner branch. A null detail keeps the previous detail and
     * visibilities.
     */
    public void bindData(EmoticonDetailActivity activity, EmoticonDetailBean emoticonDetail) {
        this.activity = activity;
        if (emoticonDetail != null) {
            this.emoticonDetail = emoticonDetail;
            boolean enabledStore = (this.emoticonDetail.uId + "_mystoreloveemoticon").equals(this.emoticonDetail.emoticonId);
            if (isOwner()) {
                if (enabledStore) {
                    setVisibility(GONE);//隐藏收藏和评论
                } else {
                    collectLayout.setVisibility(GONE);//自己的表情包隐藏收藏
                    bottomDivider.setVisibility(GONE);
                    commentLayout.setVisibility(VISIBLE);//自己的表情包允许自己点击评论按钮
                }
            } else {
                if (enabledStore) {
                    collectLayout.setVisibility(VISIBLE);
                    bottomDivider.setVisibility(GONE);
                    commentLayout.setVisibility(GONE);
                } else {// 正常显示收藏和评论
                    collectLayout.setVisibility(VISIBLE);
                    bottomDivider.setVisibility(VISIBLE);
                    commentLayout.setVisibility(VISIBLE);
                }
                collectText.setText(this.emoticonDetail.isCollection == 1 ? "已收藏" : "收藏表情包");
                int resId = this.emoticonDetail.isCollection == 1 ? R.drawable.emoticon_detail_had_collect_icon_normal : R.drawable.emoticon_detail_can_collect_icon_normal;
                collectText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            }
        }
    }


    public interface OnCommentBtnClickListener {
        void onBottomCommentBtnClick(View view);
    }

    private OnCommentBtnClickListener commentBtnClickListener;

    /**
     * With no listener set, comment clicks are silently ignored.
     */
    public void setOnCommentBtnClickListener(OnCommentBtnClickListener listener) {
        commentBtnClickListener = listener;
    }
}
