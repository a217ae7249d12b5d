/*
 * Shows the logged-in user's profile header and their drafts. The draft list is paged with
 * UserDraftListRequest and kept in step with events on the default EventBus. The activity
 * registers on the bus in onCreate and unregisters in onDestroy. Between those calls, a new draft
 * is put at the top, a refresh event reloads from the first page, and comment add or remove events
 * change the matching draft's comment count. onResume updates the unread-comment badge from
 * preferences. If no user is logged in, initData calls finish before any view gets data.
 */
package com.duowan.bi.square;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.event.CommentAddEvent;
import com.duowan.bi.event.CommentRemoveEvent;
import com.duowan.bi.event.DraftPublishEvent;
import com.duowan.bi.event.DraftRefreshEvent;
import com.duowan.bi.net.request.MyDraftListRequest;
import com.duowan.bi.net.request.UserDraftListRequest;
import com.duowan.bi.utils.LogUtils;
import com.duowan.bi.utils.LoginChecker;
import com.duowan.bi.utils.PrefUtils;
import com.duowan.bi.view.BiRecyclerView;
import com.duowan.bi.wup.ZB.Draft;
import com.duowan.bi.wup.ZB.UserProfile;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.wup.CachePolicy;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

/**
 * 我主页
 */
public class MeActivity extends BaseActivity implements View.OnClickListener {
    private Intent settingIntent;
    private TextView nicknameView;
    private TextView useridView;
    private ImageView genderView;
    private Button contributeButton;
    private SimpleDraweeView defaultIconView;

    TextView unreadMsgView;
    BiRecyclerView draftListView;
    PtrClassicFrameLayout refreshLayout;
     View emptyView;

    DraftListAdapter draftAdapter;
    /**
     * Begin id of the draft page last asked for; loadDrafts stores it, including -1.
     */
    long nextBeginId = 0;
    int pageSize = 0;
    /**
     * This single list is given to draftAdapter. The event handlers change it in place and then
     * notify the adapter.
     */
    ArrayList<Draft> drafts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This registration is paired with unregister in onDestroy, so the bus drops this activity
        // when it is destroyed.
        EventBus.getDefault().register(this);

        com.umeng.analytics.MobclickAgent.onEvent(this, "melaunch");
    }

    @Override
    protected void onResume() {
        super.onResume();
        //未读消息
        int unreadCommentCount = PrefUtils.getInt(R.string.pref_key_comment_msg_num_i, 0);
        LogUtils.log("unreadCommentCount " + unreadCommentCount);
        unreadMsgView.setVisibility(unreadCommentCount > 0 ? View.VISIBLE : View.GONE);
        unreadMsgView.setText(String.valueOf(unreadCommentCount));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    //新投稿
    @Subscribe
    public void onEventMainThread(DraftPublishEvent event) {
        if (event != null && event.draft != null) {
            // The new draft goes to index 0 so it appears first. The header, list and pull-refresh
            // are turned on and the empty view hidden, since this may be the first draft.
            drafts.add(0, event.draft);
            draftAdapter.setDrafts(drafts);
            draftAdapter.notifyDataSetChanged();
            refreshLayout.setEnabled(true);
            findViewById(R.id.layout_draft_top).setVisibility(View.VISIBLE);
            draftListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    //刷新投稿列表
    @Subscribe
    public void onEventMainThread(DraftRefreshEvent event) {
        if (event != null) {
            // Reloads from begin id 0 with ONLY_NET, while initData's first load uses CACHE_NET.
            loadDrafts(0, CachePolicy.ONLY_NET);
        }
    }

    //评论+1
    @Subscribe
    public void onEventMainThread(CommentAddEvent event) {
        if (drafts == null || event == null) {
            return;
        }
        // Only the first draft whose id matches is changed, and nothing happens when no id
        // matches. event.comment must be non-null.
        for (int i = 0; i < drafts.size(); i++) {
            if (drafts.get(i).lDraftId == event.comment.lDraftId) {
                drafts.get(i).iCommentNum++;
                draftAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    //评论-1
    @Subscribe
    public void onEventMainThread(CommentRemoveEvent event) {
        if (drafts == null || event == null) {
            return;
        }
        for (int i = 0; i < drafts.size(); i++) {
            if (drafts.get(i).lDraftId == event.comment.lDraftId) {
                // This mirrors the add handler, lowering the matching draft's count by one.
                drafts.get(i).iCommentNum--;
                draftAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.square_me_activity);
        showRightImage(R.mipmap.square_me_setting);
        setTitleText("我");
        contributeButton = findView(R.id.contribute_btn);
        nicknameView = findView(R.id.nickname_tv);
        genderView = findView(R.id.gender_iv);
        useridView = findView(R.id.userid_tv);
        unreadMsgView = findView(R.id.unread_msg_num);
        emptyView = findView(R.id.goto_draft_layout);
        defaultIconView = findView(R.id.default_user_icon_sv);
        refreshLayout = findView(R.id.ptr_layout);

        draftListView = findView(R.id.me_draft_listview);
        draftListView.setLayoutManager(new LinearLayoutManager(this));
        // The list's own pull-refresh is off; refreshing goes through refreshLayout's
        // MePtrHandler.
        draftListView.setPullRefreshEnabled(false);
        return true;
    }

    @Override
    public void initData() {
        if (UserModel.isLogined()) {
            UserProfile myProfile = UserModel.getUserProfile();
            nicknameView.setText(myProfile.tBase.sNickname);
            defaultIconView.setImageURI(Uri.parse(myProfile.tBase.sIcon));
            useridView.setText("装B号：" + String.valueOf(myProfile.tId.lUid));

            // The list starts hidden, and loadDrafts is called with the initial nextBeginId of 0.
            draftListView.setAdapter(draftAdapter = new DraftListAdapter(this, 2));
            draftListView.setVisibility(View.GONE);
            loadDrafts(nextBeginId, CachePolicy.CACHE_NET);
            loadDraftCount();

            // eGender 0 shows the male icon, and any other value shows the female icon.
            if (myProfile.tBase.eGender == 0) {
                genderView.setImageResource(R.mipmap.icon_male);
            } else {
                genderView.setImageResource(R.mipmap.icon_female);
            }
        } else {
            finish();
        }
    }

    @Override
    public void bindListeners() {
        contributeButton.setOnClickListener(this);
        findViewById(R.id.btn_unread_msg).setOnClickListener(this);

        ((AppBarLayout) findViewById(R.id.app_bar)).addOnOffsetChangedListener(new MeAppBarListener(this));
        refreshLayout.setPtrHandler(new MePtrHandler(this));
        draftListView.setLoadingListener(new MeLoadMoreListener(this));
    }

    //去设置
    @Override
    public void onClickRightImage(View rightImage) {
        settingIntent = new Intent(this, SettingActivity.class);
        startActivity(settingIntent);
    }

    final void loadDraftCount() {
        MyDraftListRequest request = new MyDraftListRequest(2);
        sendRequest(new DraftCountCallback(this), CachePolicy.ONLY_NET, request);
    }

    //拉取投稿列表
    void loadDrafts(long beginId, CachePolicy policy) {
        nextBeginId = beginId;
        LogUtils.log("mNextBeginId: " + nextBeginId);
        // userId stays 0 when no profile is cached, and that 0 is still sent in the request.
        long userId = 0;
        UserProfile selfProfile = UserModel.getUserProfile();
        if (selfProfile != null) {
            userId = selfProfile.tId.lUid;
        }
        // -1 only shows the no-more footer and sends no request. nextBeginId has already been set
        // to -1 above.
        if (beginId == -1) {
            draftListView.showNoMore();
        } else {
            draftListView.resetLoadMore();
            UserDraftListRequest request = new UserDraftListRequest(beginId, userId);
            // The callback receives the begin id it asked for, so it can tell the first page from
            // later pages.
            sendRequest(new MyDraftListCallback(this ,beginId), policy, request);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id. Contributing requires login, and the unread-message
        // entry logs an analytics event before it opens the message list.
        switch (v.getId()) {
            case R.id.contribute_btn: {
                if (UserModel.isLogined()) {
                    LoginChecker.goContribute(this);
                } else {
                    LoginChecker.goLogin(this);
                }
                break;
            }
            case R.id.btn_unread_msg: {
                com.umeng.analytics.MobclickAgent.onEvent(this, "mecommentitemclick");
                Intent intent = new Intent(this, UserMsgListActivity.class);
                startActivity(intent);
                break;
            }
        }
    }
}
