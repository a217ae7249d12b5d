/*
 * Drives the like, share, comment and liker-list controls under one moment's detail view. bind
 * stores the moment, fills the counters and attaches this object as the click listener, so taps do
 * nothing before it runs. A like tap flips the state locally first through updateFavorState, posts
 * a FavorChangeEvent, then sends PostFavorReq; if the reply signals failure, the callback calls
 * updateFavorState again with the old state to roll back. favorList holds the shown likers and is
 * rewritten by both updateFavorState and showFavorPeople. The animating flag, set while the like
 * animation plays, blocks further like taps.
 */
package com.duowan.bi.doutu.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigger.share.entity.ShareEntity;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.FavorPeopleListActivity;
import com.duowan.bi.biz.discovery.MomentShareDialog;
import com.duowan.bi.ebevent.FavorChangeEvent;
import com.duowan.bi.ebevent.MomentUpdateEvent;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.PostFavorReq;
import com.duowan.bi.proto.request.ShareReport;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.NumberFormatUtils;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.Favor;
import com.duowan.bi.wup.ZB.Moment;
import com.duowan.bi.wup.ZB.PostFavorRsp;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserProfile;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupResponse;
import com.video.yplayer.utils.NetworkUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EmoticonDetailActionBar implements View.OnClickListener {

    private Context context;

    private TextView favorsText, shareText, commentsText, favorPeopleText;
    private ImageView favorsIcon;
    private ViewGroup favorsLayout, shareLayout, commentsLayout;
    private View favorPeopleTriangle;

    private Moment moment;   // 展示的表情包信息
    private EmoticonDetailListAdapter.OnDetailActionListener actionListener;
    /**
     * Copy of the likers currently listed; null until showFavorPeople or a local like sets it.
     */
    private List<Favor> favorList;

    /**
     * True from the start of the like animation until its delayed reset runs; onClick ignores like
     * taps meanwhile.
     */
    private boolean animating;

    public EmoticonDetailActionBar(Context context, View rootView) {
        this.context = context;

        favorsText = rootView.findViewById(R.id.emo_detail_favors);
        shareText = rootView.findViewById(R.id.emo_detail_share);
        commentsText = rootView.findViewById(R.id.emo_detail_comments);
        favorsIcon = rootView.findViewById(R.id.emo_detail_favors_anim);

        favorPeopleText = rootView.findViewById(R.id.emo_detail_favor_people);
        favorPeopleTriangle = rootView.findViewById(R.id.emo_detail_favor_people_triangle);

        favorsLayout = rootView.findViewById(R.id.emo_detail_favors_layout);
        shareLayout = rootView.findViewById(R.id.emo_detail_share_layout);
        commentsLayout = rootView.findViewById(R.id.emo_detail_comments_layout);
    }


    @Override
    public void onClick(View v) {
        // Like taps need a bound moment and no running animation; the comment tap reports action
        // code 1 to the listener with the current moment.
        if (v == favorsLayout && moment != null && !animating) {
            toggleFavor();
        } else if (v == shareLayout) {
            share();
        } else if (v == commentsLayout && actionListener != null) {
            actionListener.onAction(moment, 1);
        } else if (v == favorPeopleText && context != null && moment != null) {
            FavorPeopleListActivity.start(context, moment.lMomId);
        }
    }

    private void share() {
        // Sharing is skipped silently when there is no network or the context does not resolve to
        // an Activity, since the dialog is built on one.
        if (NetUtils.getNetType() == NetUtils.NetType.NULL)  {
            return;
        }
        Activity activity = AppContextHolder.getActivity(context);
        if (activity == null) {
            return;
        }
        MomentShareDialog shareDialog = new MomentShareDialog(activity);
        shareDialog.shareMoment(moment);
        shareDialog.setSuccessListener(new MomentShareDialog.OnShareMomentSuccessListener() {
            @Override
            public void onSuccess(Dialog dialog, ShareEntity shareEntity, Moment moment) {
                // Maps the chosen platform and scene to the report code: platform 2 with wx scene
                // 1 gives 4 and with scene 0 gives 5; platform 1 with qq scene 2 gives 2 and with
                // scene 1 gives 3; anything else falls back to 2.
                int shareTarget;
                if (shareEntity.getPlatform() == 2 && shareEntity.getWxScene() == 1) {
                    shareTarget = 4;
                } else if (shareEntity.getPlatform() == 2 && shareEntity.getWxScene() == 0) {
                    shareTarget = 5;
                } else if (shareEntity.getPlatform() == 1 && shareEntity.getQqScene() == 2) {
                    shareTarget = 2;
                } else if (shareEntity.getPlatform() == 1 && shareEntity.getQqScene() == 1) {
                    shareTarget = 3;
                } else {
                    shareTarget = 2;
                }

                // Uses the bar's own moment, not the callback parameter, so the counter shown, the
                // event posted and the report all refer to what bind stored.
                EmoticonDetailActionBar.this.moment.iShareNum++;
                shareText.setText(String.format("%s", NumberFormatUtils.formatWan(EmoticonDetailActionBar.this.moment.iShareNum)));
                EventBus.getDefault().post(new MomentUpdateEvent(EmoticonDetailActionBar.this.moment));

                StatisticsUtil2.onEvent("MomentDetailShareBtnClick", "表情包");
                StatisticsUtil2.onEvent("MomentShareBtnClick", "表情包");
                ShareReport.report(EmoticonDetailActionBar.this.moment.lMomId, shareTarget, 0);

                dialog.dismiss();
            }
        });
        shareDialog.show();

    }

    public void bind(Moment moment) {
        if (moment == null) {
            return;
        }

        this.moment = moment;
        // iOperate 1 means liked; any other value shows the unliked icon. Counts of zero or below
        // show the fixed label text instead of a number.
        favorsIcon.setImageResource(moment.iOperate == 1 ? R.drawable.ic_favor_checked : R.drawable.ic_favor_uncheck);
        favorsText.setActivated(moment.iOperate == 1);
        favorsText.setText(String.format("%s", moment.iFavorNum <= 0 ? "赞" : NumberFormatUtils.formatWan(moment.iFavorNum)));
        shareText.setText(String.format("%s", moment.iShareNum <= 0 ? "分享" : NumberFormatUtils.formatWan(moment.iShareNum)));
        commentsText.setText(String.format("%s", moment.iCommentNum <= 0 ? "评论" : NumberFormatUtils.formatWan(moment.iCommentNum)));

        // Listeners are attached here rather than in the constructor, so the controls stay inert
        // until a moment is bound.
        favorPeopleText.setOnClickListener(this);
        favorsLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        commentsLayout.setOnClickListener(this);
    }

    public void setActionListener(EmoticonDetailListAdapter.OnDetailActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /***********************************      点赞操作       ****************************************/
    /**
     * 点赞
     */
    private void toggleFavor() {
        UserProfile userProfile = UserModel.getUserProfile();
        // A missing login, profile or profile tId sends the user to login instead of liking.
        if (!UserModel.isLogined() || userProfile == null || userProfile.tId == null) {
            ImageViewerLauncher.toLogin(context);
            return;
        }

        if (moment == null || !NetworkUtils2.isNetworkAvailable(context)) {
            return;
        }

        // From state 0 the tap likes with request type 1 and new state 1; from any other state it
        // unlikes with type 2 and new state 0. The UI flips before the request so the tap shows at
        // once, and curFavorState is passed along so a failure can restore it.
        int curFavorState = moment.iOperate;
        int requestType = curFavorState == 0 ? 1 : 2;
        int favorState = curFavorState == 0 ? 1 : 0;

        updateFavorState(moment.lMomId, favorState);

        EventBus.getDefault().post(new FavorChangeEvent(moment.lMomId, -1, favorState));

        sendFavorRequest(moment.lMomId, curFavorState, requestType);
    }

    public void updateFavorState(long momId, int operate) {
        // Does nothing when no moment is bound or the state already matches, so a repeated call
        // cannot bump the count twice. operate 1 likes; any other value is handled as unlike.
        if (moment != null && moment.iOperate != operate) {
            if (operate == 1) {
                moment.iOperate = operate;
                moment.iFavorNum += 1;
                favorsText.setActivated(true);
                favorsText.setText(String.format("%s", NumberFormatUtils.formatWan(moment.iFavorNum)));
                favorsIcon.setImageResource(R.drawable.anim_favor);

                Favor favor = null;

                // The current user is added to the liker list only when the profile has a base
                // record; the count and icon change either way.
                UserProfile profile = UserModel.getUserProfile();
                UserBase userBase = profile == null ? null : profile.tBase;
                if (userBase != null) {
                    favor = new Favor();
                    favor.lUid = UserModel.getUid();
                    favor.sIcon = userBase.sIcon;
                    favor.sTitleUrl = userBase.sTitleUrl;
                    favor.sNickname = userBase.sNickname;

                    if (favorList == null) {
                        favorList = new ArrayList<>();
                    } else {
                        // Drops any earlier entry for this uid so the user appears once, at the
                        // front.
                        Iterator<Favor> it = favorList.iterator();
                        while (it.hasNext()) {
                            Favor f = it.next();
                            if (f.lUid == favor.lUid) {
                                it.remove();
                            }
                        }
                    }
                    favorList.add(0, favor);
                    // showFavorPeople replaces favorList with a copy of the list it is given.
                    showFavorPeople(favorList);
                }

                // The animation plays only if anim_favor decodes to an AnimationDrawable. The
                // reset is scheduled for frame count times the first frame's length, e.g. 8 frames
                // of 40 ms gives 320 ms, and then shows the static icon for whatever state holds
                // at that time.
                final Drawable drawable = favorsIcon.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    final AnimationDrawable animDrawable = (AnimationDrawable) drawable;
                    favorsIcon.setVisibility(View.VISIBLE);
                    favorsIcon.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            favorsIcon.setImageResource(moment != null && moment.iOperate == 1 ? R.drawable.ic_favor_checked : R.drawable.ic_favor_uncheck);
                            animating = false;
                        }
                    }, animDrawable.getNumberOfFrames() * animDrawable.getDuration(0));
                    animDrawable.start();
                    animating = true;
                }
            } else {
                moment.iOperate = operate;
                moment.iFavorNum -= 1;
                favorsText.setActivated(false);
                favorsIcon.setImageResource(R.drawable.ic_favor_uncheck);
                // Only a count of exactly zero switches back to the label here.
                favorsText.setText(String.format("%s", moment.iFavorNum == 0 ? "赞" : NumberFormatUtils.formatWan(moment.iFavorNum)));

                // Removes the current user's entries by uid and redraws the liker row; an empty or
                // null list hides it.
                if (UserModel.isLogined()) {
                    long uid = UserModel.getUid();
                    if (this.favorList != null) {
                        Iterator<Favor> it = this.favorList.iterator();
                        while (it.hasNext()) {
                            Favor f = it.next();
                            if (f.lUid == uid) {
                                it.remove();
                            }
                        }
                    }
                    showFavorPeople(this.favorList);
                }
            }
        }
    }

    /**
     * operate is the state before the tap, used to undo the optimistic change. The request goes
     * out network-only with the given request type and a fixed value of 4.
     */
    void sendFavorRequest(final long momId, final int operate, int requestType) {
        final PostFavorReq req = new PostFavorReq(momId, requestType, 4);
        ProtoCallback callback = new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                // A null response leaves the optimistic state in place.
                if (response == null) {
                    return;
                }
                int ret = response.getResultCode(PostFavorReq.class);
                PostFavorRsp rsp = response.getResponse(PostFavorReq.class);

                // A negative result code, a missing body or any non-empty sMsg counts as failure:
                // the message, if present, is toasted, the local state is restored and a
                // FavorChangeEvent carrying the old state is posted. Only success records the
                // statistics events.
                if (ret < 0 || rsp == null || !TextUtils.isEmpty(rsp.sMsg)) {
                    if (rsp != null && !TextUtils.isEmpty(rsp.sMsg)) {
                        ToastUtil.showMessage(rsp.sMsg);
                    }

                    updateFavorState(momId, operate);

                    EventBus.getDefault().post(new FavorChangeEvent(momId, -1, operate));
                } else {
                    StatisticsUtil2.onEvent("MomentDetailFavorBtnClick", "表情包");
                    StatisticsUtil2.onEvent("MomentFavorBtnClick", "表情包");
                }
            }
        };
        request(callback, CachePolicy.ONLY_NET, req);
    }

    public void showFavorPeople(List<Favor> list) {
        // Stores a copy, so later edits to the caller's list do not reach favorList. Nicknames are
        // joined in list order with the separator, e.g. [A, B, C] gives A、B、C.
        favorList = list == null ? null : new ArrayList<>(list);
        if (list == null || list.size() <= 0) {
            favorPeopleText.setVisibility(View.GONE);
            favorPeopleTriangle.setVisibility(View.GONE);
        } else {
            StringBuilder sb = new StringBuilder();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    sb.append(list.get(i).sNickname);
                } else {
                    sb.append("、").append(list.get(i).sNickname);
                }
            }
            favorPeopleText.setText(sb.toString());
            favorPeopleText.setVisibility(View.VISIBLE);
            favorPeopleTriangle.setVisibility(View.VISIBLE);
        }
    }

    private void request(ProtoCallback callback, CachePolicy cachePolicy, WupRequest... reqs) {
        // This object's hashCode is passed to WupMaster.create along with the requests, which then
        // run under the given cache policy.
        WupMaster.create(hashCode(), reqs).execute(cachePolicy, callback);
    }

}
