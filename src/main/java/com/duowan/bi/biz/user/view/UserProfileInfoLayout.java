/*
 * Scrollable profile header that fills in the name, id, age, constellation, remark, gender,
 * counts, title image, avatar and membership marks from a UserBase. Taps on these views lead to
 * editing, chat, relation lists, the member centre, the level page or a report prompt. It also
 * takes over the relation and private-letter buttons of a UserProfileActionBarLayout, so both bars
 * share one onClick. setActionBarLayout must come before setUserRelation, which writes the bar's
 * button label. The stored relation decides whether a follow tap follows or unfollows, and
 * modifyRelation applies the relation the server returns.
 */
package com.duowan.bi.biz.user.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.biz.member.BiMemberCenterActivity;
import com.duowan.bi.biz.user.UserProfileEditActivity;
import com.duowan.bi.ebevent.UserRelationChangeEvent;
import com.duowan.bi.me.UserChatActivity;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.ModRelationCall;
import com.duowan.bi.proto.request.ReportEvilProto;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.NumberFormatUtils;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.DisInterceptNestedScrollView;
import com.duowan.bi.view.FixHeightSimpleDraweeView;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.ModRelationRsp;
import com.duowan.bi.wup.ZB.UserBase;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class UserProfileInfoLayout extends DisInterceptNestedScrollView implements View.OnClickListener {


    private LinearLayout userInfoLayout;

    private SimpleDraweeView avatarView;
    private ImageView memberPhotoFrame;
    private ImageView vipIcon;
    private ImageView genderIcon;

    private TextView relationTextView;
    private ImageView relationIcon;
    private View  followButton;
    private View  privateLetterButton;
    private TextView biuIdView;
    private TextView ageView;
    private TextView receivedLikeNumView;
    private TextView remarkView;
    private TextView nicknameView;
    private TextView constellationView;

    private TextView fansNumView;
    private TextView followNumView;
    private FixHeightSimpleDraweeView userTitleView;


    private View fansNumLayout;
    private View followNumLayout;

    private View    msgAndModLayout;

    private View reportEvilView;

    /**
     * Optional extra statistics key, sent on every follow-button tap when it is non-empty.
     */
    private String followStatKey;

    /**
     * Id of the shown user. It feeds the id label, the clipboard copy, the own-profile check,
     * chat, relation lists, the report and relation requests.
     */
    private long userId = 0;
    /**
     * Last value passed to setUserRelation, from 0 to 3. Bit 0 is set for 1 (已关注) and 3 (相互关注),
     * and those are the states from which a tap unfollows.
     */
    private long relation = 0;

    private UserProfileActionBarLayout actionBarLayout;

    public UserProfileInfoLayout(Context context) {
        this(context, null);
    }

    public UserProfileInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.user_profile_info_layout, this);
        initViews();
    }


    private UserBase userInfo;
    /**
     * userId is stored even when userBase is null, but then no view is touched and the earlier
     * content stays. isSelf hides the chat and relation buttons and the report entry on the
     * viewer's own profile.
     */
    public void bindUserInfo(UserBase userBase,long userId,boolean isSelf){
        this.userId = userId;
        this.userInfo = userBase;
        if(userInfo!=null){
            if(isSelf){
                msgAndModLayout.setVisibility(GONE);
                reportEvilView.setVisibility(GONE);
            }else{
                msgAndModLayout.setVisibility(VISIBLE);
                reportEvilView.setVisibility(VISIBLE);
            }
            biuIdView.setText("Biu号：" + String.valueOf(userId));
            ageView.setText(userBase.sAge);
            setRecLike(userBase.iLikeNum);
            // eGender 0 picks the male icon and background; any other value picks the female ones.
            genderIcon.setImageResource(userBase.eGender == 0 ? R.drawable.icon_male : R.drawable.icon_female);
            genderIcon.setBackgroundResource(userBase.eGender == 0 ? R.drawable.bi_gender_male_bg : R.drawable.bi_gender_female_bg);
            remarkView.setText(userBase.sRemark);
            nicknameView.setText(userBase.sNickname);
            constellationView.setText(userBase.sConstellation);

            ageView.setVisibility(TextUtils.isEmpty(userBase.sAge) ? View.GONE : View.VISIBLE);
            constellationView.setVisibility(TextUtils.isEmpty(userBase.sConstellation) ? View.GONE : View.VISIBLE);
            remarkView.setVisibility(TextUtils.isEmpty(userBase.sRemark) ? View.GONE : View.VISIBLE);

            followNumView.setText(NumberFormatUtils.formatWan(userBase.iFollowNum));
            fansNumView.setText(NumberFormatUtils.formatWan(userBase.iFansNum));

            // An empty title URL or icon leaves the image already shown in place instead of
            // clearing it.
            if (!TextUtils.isEmpty(userBase.sTitleUrl)) {
                userTitleView.setImageURI(Uri.parse(userBase.sTitleUrl));
            }
            LogUtil.debug("user icon: " + userBase.sIcon);
            if (!TextUtils.isEmpty(userBase.sIcon)) {
                ImageSelectorUtil.loadImageUrl(avatarView,userBase.sIcon);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) userInfoLayout.getLayoutParams();
            if(layoutParams != null){
                // iUserType 1 shows the member frame and VIP icon and sets the info block's top
                // margin to 50dp; every other type hides them and uses 30dp. The block is left
                // alone if it has no layout params yet.
                if(userInfo.iUserType == 1){
                    memberPhotoFrame.setVisibility(VISIBLE);
                    vipIcon.setVisibility(VISIBLE);
                    layoutParams.topMargin = ScreenUtil.dip2px(50);
                }else{
                    memberPhotoFrame.setVisibility(GONE);
                    vipIcon.setVisibility(GONE);
                    layoutParams.topMargin = ScreenUtil.dip2px(30);
                }
                userInfoLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Uses the same NumberFormatUtils.formatWan formatting as the follow and fan counts in
     * bindUserInfo.
     */
    public void setRecLike(int likeNum) {
        receivedLikeNumView.setText(NumberFormatUtils.formatWan(likeNum));
    }

    private void initViews() {
        relationTextView = findViewById(R.id.relation_text_tv);
        relationIcon = findViewById(R.id.relationship_icon_iv);
        followButton = findViewById(R.id.btn_modify_relation);
        privateLetterButton = findViewById(R.id.btn_private_letter);
        biuIdView = findViewById(R.id.biu_id_tv);
        ageView = findViewById(R.id.age_tv);
        remarkView = findViewById(R.id.remark_tv);
        nicknameView = findViewById(R.id.nickname_tv);
        receivedLikeNumView = findViewById(R.id.received_like_num_tv);
        constellationView = findViewById(R.id.constellation_tv);
        userTitleView = findViewById(R.id.user_title_sdv);
        fansNumView = findViewById(R.id.fans_num_tv);
        followNumView = findViewById(R.id.follow_num_tv);
        followNumLayout = findViewById(R.id.follow_num_layout);
        fansNumLayout = findViewById(R.id.fans_num_layout);
        msgAndModLayout = findViewById(R.id.msg_and_mod_rel_layout);
        avatarView = findViewById(R.id.avatar_view);
        genderIcon = findViewById(R.id.gender_iv);
        vipIcon = findViewById(R.id.iv_vip_icon);
        userInfoLayout = findViewById(R.id.user_info_layout);
        memberPhotoFrame = findViewById(R.id.member_photo_frame);
        reportEvilView = findViewById(R.id.report_evil);
    }

    /**
     * Sends clicks on the action bar's relation and private-letter buttons to this onClick, where
     * their action_btn ids have their own cases. A null bar leaves them unbound, but
     * setUserRelation would still write to it, so a non-null bar must be set before that call.
     */
    public void setActionBarLayout(UserProfileActionBarLayout actionBarLayout) {
        this.actionBarLayout = actionBarLayout;
        if (this.actionBarLayout != null) {
            this.actionBarLayout.modifyRelationBtn.setOnClickListener(this);
            this.actionBarLayout.privateLetterBtn.setOnClickListener(this);
        }
    }



    /**
     * isSelf is not read: the same listeners are attached on every profile, and onClick decides
     * what each tap does.
     */
    public void bindListeners(boolean isSelf) {
        followButton.setOnClickListener(this);
        privateLetterButton.setOnClickListener(this);
        userTitleView.setOnClickListener(this);
        followNumLayout.setOnClickListener(this);
        fansNumLayout.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        biuIdView.setOnClickListener(this);
        constellationView.setOnClickListener(this);
        ageView.setOnClickListener(this);
        remarkView.setOnClickListener(this);
        vipIcon.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        reportEvilView.setOnClickListener(this);
        // A long press copies the bare numeric id, without the label prefix, and consumes the
        // event so no click follows.
        biuIdView.setOnLongClickListener(v -> {
            //粘贴板
            ClipboardManager cmb = (ClipboardManager) biuIdView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("Label", String.valueOf(userId)));
            ToastUtil.showMessage("Biu号已复制到剪贴板");
            return true;
        });
    }

    public void setFollowActionStatKey(String followActionStatKey) {
        this.followStatKey = followActionStatKey;
    }

    /**
     * Each value from 0 to 3 sets the icon, label, text colour and button background here, plus
     * the action bar's label. Values 1 and 3 share the yellow text and outlined background; 0 and
     * 2 share the dark text and filled background. Any other value is stored but changes no view.
     */
    public void setUserRelation(int relation) {
        this.relation = relation;
        if (relation == 0) {
            relationIcon.setImageResource(R.drawable.icon_follow);
            relationTextView.setText("关注");
            relationTextView.setTextColor(0xff262626);
            followButton.setBackgroundResource(R.drawable.bi_btn_yellow_bg_selector);

            actionBarLayout.modifyRelationBtn.setText("+关注");

        } else if (relation == 1) {
            relationIcon.setImageResource(R.drawable.icon_followed);
            relationTextView.setText("已关注");
            relationTextView.setTextColor(0xffffc000);
            followButton.setBackgroundResource(R.drawable.bi_btn_white_bg_yellow_bd_selector);

            actionBarLayout.modifyRelationBtn.setText("已关注");

        } else if (relation == 2) {
            relationIcon.setImageResource(R.drawable.icon_fans);
            relationTextView.setText("关注了我");
            relationTextView.setTextColor(0xff262626);
            followButton.setBackgroundResource(R.drawable.bi_btn_yellow_bg_selector);

            actionBarLayout.modifyRelationBtn.setText("关注了我");

        } else if (relation == 3) {
            relationIcon.setImageResource(R.drawable.icon_friend);
            relationTextView.setText("相互关注");
            relationTextView.setTextColor(0xffffc000);
            followButton.setBackgroundResource(R.drawable.bi_btn_white_bg_yellow_bd_selector);

            actionBarLayout.modifyRelationBtn.setText("相互关注");

        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, so the action bar buttons behave like this layout's matching
        // buttons.
        switch (v.getId()) {
            case R.id.age_tv:
            case R.id.biu_id_tv:
            case R.id.remark_tv:
            case R.id.constellation_tv:
            case R.id.nickname_tv:
            case R.id.avatar_view:
                // Profile fields open the editor only when the logged-in user is the one shown;
                // otherwise the tap does nothing.
                if(UserModel.isLogined()){
                    if(UserModel.getUid() == userId){
                        UserProfileEditActivity.start(getContext());
                    }
                }
                break;
            case R.id.btn_private_letter:
            case R.id.action_btn_private_letter:
                if (!UserModel.isLogined()) {
                    ImageViewerLauncher.gotoLogin(getContext());
                } else {
                    if(userInfo != null){
                        UserChatActivity.start(getContext(),userInfo.sNickname, userId,userInfo.sIcon);
                    }
                }
                // Counted on every tap, including taps that only lead to the login screen.
                StatisticsUtil2.onEvent("usermomentprivateletterbtnclick");
                break;
            case R.id.btn_modify_relation:
            case R.id.action_btn_modify_relation:
                if (!UserModel.isLogined()) {
                    ImageViewerLauncher.gotoLogin(this.getContext());
                } else {
                    // Example: relation 3 gives 3 & 1 = 1, so the tap requests 2 and the toast
                    // reads as an unfollow. Relation 0 or 2 gives 0, so the tap requests 1.
                    if ((relation & 1) == 1) {
                        modifyRelation(2);
                    } else {
                        modifyRelation(1);
                    }
                }
                // 统计
                StatisticsUtil2.onEvent("usermomentfollowbtnclick");
                if (!TextUtils.isEmpty(followStatKey)) {
                    StatisticsUtil2.onStatEvent(getContext(), followStatKey);
                }
                break;
            case R.id.fans_num_layout:

                // The fans and follow entries differ only in the list argument (2 here, 1 below)
                // and the event name. Both need userInfo for the nickname and an activity resolved
                // from the context.
                if(userInfo != null){
                    Activity activity = AppContextHolder.getActivity(getContext());
                    if(activity != null){
                        ImageViewerLauncher.gotoRelationList(activity, userId, userInfo.sNickname, 2, 0);
                        StatisticsUtil2.onEvent("usermomentfansclick");
                    }
                }
                break;
            case R.id.follow_num_layout:
                Activity activity = AppContextHolder.getActivity(getContext());
                if(activity != null && userInfo != null){
                    ImageViewerLauncher.gotoRelationList(activity, userId, userInfo.sNickname, 1, 0);
                    StatisticsUtil2.onEvent("usermomentfollowclick");
                }
                break;
            case R.id.iv_vip_icon:
                BiMemberCenterActivity.start(getContext());
                break;
            case R.id.report_evil:
                showReportDialog();
                break;
            case R.id.user_title_sdv: {
                StatisticsUtil2.onEvent("userleveliconclick");
                // Opens the level page of the logged-in viewer, not of the shown user. Without a
                // login or a profile it goes to login instead.
                if (UserModel.isLogined() && null != UserModel.getUserProfile()) {
                    ImageViewerLauncher.gotoUserLevel(getContext(), UserModel.getUserProfile().tId);
                } else {
                    ImageViewerLauncher.gotoLogin(getContext());
                }
                break;
            }
        }
    }

    private void showReportDialog(){
        ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(AppContextHolder.getActivity(getContext()));
        confirmDialog2
                .setMessage("要举报该用户吗？")
                .setPositiveButtonText("举报")
                .setNegativeButtonText("取消");
        confirmDialog2.setButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only button 1 sends the report, with the shown user's id as its target.
                if (which == 1) { //sure
                    //用户投诉
                    ReportEvilProto.reportEvil(0, 3,userId,0L);
                }
            }
        });
        confirmDialog2.show();
    }

    public void modifyRelation(final int targetRelation) {
        // Negative targets send nothing; otherwise a single ModRelationCall for userId is sent,
        // and its result arrives in the callback below.
        if (targetRelation > -1) {
            final ModRelationCall call = new ModRelationCall(targetRelation,userId,1);
            WupMaster.create(new WupRequest[]{call})
                    .execute(CachePolicy.ONLY_NET
                            , new ProtoCallback() {
                                @Override
                                public void onResponse(WupResponse resp) {
                                    // Target 2 puts 取消 in front of the toast, giving 取消关注成功 or
                                    // 取消关注失败; target 1 gives plain 关注成功 or 关注失败.
                                    String str = targetRelation == 2 ? "取消" : "";
                                    if (null != call) {
                                        final int index = resp.getResultCode(ModRelationCall.class);
                                        ModRelationRsp rsp = resp.getResponse(ModRelationCall.class);
                                        // Success needs a non-negative result code and a response
                                        // body. The view is then set from the relation the server
                                        // returned, not from the target, and the posted event
                                        // carries both values along with userId.
                                        if (index > -1 && rsp != null) {
                                            setUserRelation(rsp.iRelation);
                                            ToastUtil.showSuccess(str + "关注成功");

                                            EventBus.getDefault().post(new UserRelationChangeEvent(rsp.iRelation, targetRelation, userId));
                                        } else {
                                            ToastUtil.showError(str + "关注失败");
                                        }
                                    }
                                }
                            });
        }
    }
}
