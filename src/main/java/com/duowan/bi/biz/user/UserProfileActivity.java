/*
 * Shows one user's profile page: header info, a photo wall, and a list of optional material and
 * emoticon sections followed by that user's moments, with pull-up paging and pull-down refresh.
 * initViews reads the intent extras and finds the views, initData builds the adapter and starts
 * four loads, and bindListeners wires EventBus and the scroll behavior, which needs the adapter
 * that initData creates. Each network callback posts a Message to messageHandler, which stores the
 * result in a section field or in moments and calls refreshList. refreshList then rebuilds the
 * whole adapter list from those fields, so every section survives any one load. nextBeginId and
 * pullDownLoading carry paging state between requests.
 */
package com.duowan.bi.biz.user;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.adapter.ExtendedMomentAdapter;
import com.duowan.bi.biz.discovery.bean.FeedItem;
import com.duowan.bi.biz.discovery.bean.SectionTitleBean;
import com.duowan.bi.biz.user.behavior.BiProfileScrollViewBehavior;
import com.duowan.bi.biz.user.view.UserProfileActionBarLayout;
import com.duowan.bi.biz.user.view.UserProfileInfoLayout;
import com.duowan.bi.biz.user.view.UserProfilePhotoWallLayout;
import com.duowan.bi.doutu.EmoticonPkgListActivity;
import com.duowan.bi.ebevent.UserBaseChangedEvent;
import com.duowan.bi.ebevent.MaterialChangedEvent;
import com.duowan.bi.entity.GetUserInfoRsp;
import com.duowan.bi.entity.MaterialListRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.LoadType;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.CustomMaterialRequest;
import com.duowan.bi.proto.UserBuyMaterialsRequest;
import com.duowan.bi.proto.request.MomentListRequest;
import com.duowan.bi.proto.request.RelationRequest;
import com.duowan.bi.proto.request.UserInfoRequest;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.StatusBarUtil;
import com.duowan.bi.view.MultiStatusView;
import com.duowan.bi.wup.ZB.MomentListRsp;
import com.duowan.bi.wup.ZB.RelationRsp;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserInfoRsp;
import com.duowan.bi.wup.ZB.UserProfile;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupResponse;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserProfileActivity extends BaseActivity {
    private UserBase userBase;
    /**
     * Read from the "user_id" extra; every request and every click listener uses it to say whose
     * data to fetch.
     */
    private long userId = 0L;
    private int momentListType;
    /**
     * 翻页相关信息
     */
    private long nextBeginId = 0L;
    /**
     * Set when a pull-down refresh starts and cleared only by a network response in loadMoments,
     * so one full pull cannot start a second refresh while the first is in flight.
     */
    private boolean pullDownLoading = false;

    /**
     * ui
     */
    private RecyclerView recyclerView;
    private UserProfileActionBarLayout actionBarLayout;
    private UserProfileInfoLayout infoLayout;
    private UserProfilePhotoWallLayout photoWallLayout;
    private MultiStatusView statusView;
    private AppBarLayout appBarLayout;


    /**
     * 动态列表相关信息
     */
    private ExtendedMomentAdapter adapter;
    /**
     * Moment items from every page loaded so far; messageHandler clears it for a first page and
     * appends to it for later pages.
     */
    private ArrayList<FeedItem> moments = new ArrayList<>();
    /**
     * Each section field is null while its data is missing, and refreshList leaves out a null
     * section together with its title row.
     */
    private FeedItem usedMaterialSection;
    private FeedItem emoticonSection;
    private View.OnClickListener customMaterialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserCustomMaterialListActivity.start(UserProfileActivity.this, userId);
        }
    };
    private View.OnClickListener usedMaterialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UsedMaterialListActivity.start(UserProfileActivity.this, userId);
        }
    };
    private View.OnClickListener emoticonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses UserModel's uid directly rather than isCurrentUser, so on your own profile this
            // opens your emoticon package list instead of the viewer.
            if(UserModel.getUid() == userId) {
                EmoticonPkgListActivity.launchDefault(UserProfileActivity.this);
            } else {
                String nickName = null, iconUrl = null;
                if (userBase != null) {
                    nickName = userBase.sNickname;
                    iconUrl = userBase.sIcon;
                }
                // emoticonSection is non-null here because refreshList attaches this listener only
                // to the title row it adds when that section exists.
                ImageViewerLauncher.launchUserEmoticons(UserProfileActivity.this, (ArrayList) emoticonSection.getValue(3), userId, nickName, iconUrl);
            }
            StatisticsUtil2.onEvent("UserCenterAllEmojiPackageEntryBtnClick");
        }
    };
    private View.OnClickListener boughtMaterialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UsedMaterialListActivity.start(UserProfileActivity.this, userId, 2);
        }
    };

    private FeedItem customMaterialSection;
    private FeedItem boughtMaterialSection;

    /**
     * Each extra put here is read back by initViews or initData under the same key, so renaming a
     * key on one side breaks the other.
     */
    public static void launch(Context context, long userId, UserBase base, int momentListType, String fromWhere, String followActionStatKey) {
        StatisticsUtil2.reportEvent("EnterProfileFromWhereEvent",fromWhere);
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("ext_user_base", base);
        intent.putExtra("ext_moment_list_type", momentListType);
        intent.putExtra("ext_follow_action_stat_key", followActionStatKey);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        // Needs recyclerView and statusView, which initViews sets, so initViews must run first.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new ExtendedMomentAdapter(this, momentListType);
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);

        adapter.setEmptyView(statusView);
        // Binds the UserBase passed in the intent straight away, so the header shows something
        // before any network reply arrives.
        if (userBase != null) {
            bindUserBase(userBase);
        }
        loadBoughtMaterials(userId);
        // nextBeginId is still 0 here, so this first page also asks for user info and its reply
        // takes the first-page path in messageHandler.
        loadMoments(nextBeginId, LoadType.FIRST_IN);
        loadUserInfo(userId);
        loadCustomMaterials(userId);
        String followActionStatKey = getIntent().getStringExtra("ext_follow_action_stat_key");
        infoLayout.setFollowActionStatKey(followActionStatKey);


    }

    @Override
    protected int getTitleBarLayoutId() {
        return -1;
    }

    @Override
    public int getPageId() {
        // Own profile and someone else's profile report different page ids; initViews hands the
        // same value to the photo wall.
        return isCurrentUser() ? 4 : 2;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(photoWallLayout != null) {
            photoWallLayout.setDestroy(true);
        }
    }

    public boolean isCurrentUser() {
        UserProfile profile = UserModel.getUserProfile();
        // True only when someone is logged in, the stored profile and its tId both exist, and that
        // uid equals the viewed userId; a missing profile counts as someone else's page.
        return UserModel.isLogined() && profile != null && profile.tId != null && profile.tId.lUid == userId;
    }

    @Subscribe
    public void onEventMainThread(UserBaseChangedEvent event) {
        // Events for other users are ignored; the photo wall is updated only when the event
        // carries a UserBase.
        if (event.uid == userId) {
            infoLayout.bindUserInfo(event.userBase, event.uid, true);
            if (event.userBase != null) {
                photoWallLayout.setPhotos(event.userBase.vPic, true);
            }

        }
    }

    @Subscribe
    public void onEventMainThread(MaterialChangedEvent event) {
        // Reloads only the custom material section; its reply goes through messageHandler case 5
        // and rebuilds the list.
        loadCustomMaterials(userId);

    }


    @Override
    protected void onRestart() {
        super.onRestart();
        UserProfile userProfile = UserModel.getUserProfile();
        // On returning to your own profile, rebinds from UserModel's stored profile so edits made
        // on another screen show up; it is skipped while userBase is still null.
        if (userBase != null && isCurrentUser() && userProfile != null && userProfile.tBase != null) {
            bindUserBase(userProfile.tBase);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The photo wall is started in onResume and stopped in onStop, so it runs only while the
        // page is visible.
        if(photoWallLayout != null) {
            photoWallLayout.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(photoWallLayout != null) {
            photoWallLayout.stop();
        }
    }

    @Override
    public void bindListeners() {
        EventBus.getDefault().register(this);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after nextBeginId; a non-zero id makes messageHandler append
                // the reply instead of replacing the list.
                loadMoments(nextBeginId, LoadType.PULL_UP);
            }
        }, recyclerView);
        infoLayout.bindListeners(isCurrentUser());
        // Assumes the AppBarLayout's CoordinatorLayout behavior is a BiProfileScrollViewBehavior;
        // any other behavior makes this cast throw.
        BiProfileScrollViewBehavior behavior = (BiProfileScrollViewBehavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        behavior.setActivity(this);
        behavior.setOnProgressChangeListener(new BiProfileScrollViewBehavior.onProgressChangeListener() {
            @Override
            public void onProgressChange(float progress, boolean animaionEnd) {
                // While a refresh is running, progress updates are dropped and the loading
                // indicator is left as it is.
                if (!pullDownLoading) {
                    // A refresh starts only when the pull reaches full progress and its animation
                    // has ended. For example, progress 0.5 only moves the indicator, while
                    // progress 1 with animation ended reloads from begin id 0, so the reply clears
                    // moments.
                    if (progress == 1 && animaionEnd) {
                        pullDownLoading = true;
                        loadMoments(0L, LoadType.PULL_DOWN);
                        actionBarLayout.showLoading();
                    } else {
                        actionBarLayout.setLoadingProgress(progress, animaionEnd);

                    }
                }
            }
        });
    }

    @Override
    public boolean initViews() {
        // Both the cached UserBase and the id are optional, but at least one must be present or
        // the page refuses to build.
        userBase = (UserBase) getIntent().getSerializableExtra("ext_user_base");
        userId = getIntent().getLongExtra("user_id", 0L);
        // A missing moment-list type defaults to -2, which is passed unchanged to the adapter.
        momentListType = getIntent().getIntExtra("ext_moment_list_type", -2);
        if (userBase == null && userId == 0L) {
            return false;
        }
        setContentView(R.layout.user_profile_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setup(this);
        }
        recyclerView = (RecyclerView) findViewById(R.id.base_brv);
        infoLayout = (UserProfileInfoLayout) findViewById(R.id.user_profile_header_layout);
        photoWallLayout = (UserProfilePhotoWallLayout) findViewById(R.id.photo_wall_layout);
        actionBarLayout = (UserProfileActionBarLayout) findViewById(R.id.action_bar_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        infoLayout.setActionBarLayout(actionBarLayout);
        photoWallLayout.setPageId(getPageId());

        statusView = new MultiStatusView(this);
        // The status view starts in state 1 and becomes the adapter's empty view in initData;
        // loadMoments later switches it to 0 on success and 2 on failure.
        statusView.setStatus(1);
        statusView.setEmptyText("暂无内容~");
        statusView.setErrorText("加载失败");
        return true;
    }


    private void loadUserInfo(long userId) {
        com.duowan.bi.proto.UserInfoRequest.fetch(userId, CachePolicy.CACHE_NET, new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                GetUserInfoRsp userInfoRsp= response.getResponse(com.duowan.bi.proto.UserInfoRequest.class);
                // Only a successful reply with a body is posted as message 2; on failure the
                // used-material and emoticon sections keep their previous values.
                if(userInfoRsp != null && response.resultCode == ResponseCode2.SUCCESS) {
                    Message message = messageHandler.obtainMessage();
                    message.obj = userInfoRsp;
                    message.what = 2;
                    messageHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Rebuilds the list from scratch in a fixed order: bought materials, custom templates, used
     * materials, emoticons, then the moments header and the moments. Because the adapter is
     * emptied first, addData for other message types also ends up replacing all rows.
     */
    private void refreshList(int type) {
        ArrayList<FeedItem> listData = new ArrayList<>();
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        boolean needMomentHeader = false;
        // The bought section does not count here. With only bought materials and no moments the
        // list is [bought title, bought section, empty item] with no moments header.
        if (usedMaterialSection != null || emoticonSection != null || customMaterialSection != null) {
            needMomentHeader = true;
        }

        if (boughtMaterialSection!= null) {
            // Each title switches between a first-person and a "TA" wording depending on whether
            // the profile is your own.
            String title = isCurrentUser() ? "我购买的素材" : "TA购买的素材";
            listData.add(new FeedItem(0, new SectionTitleBean(title, true, boughtMaterialClickListener)));
            listData.add(boughtMaterialSection);
        }
        if (customMaterialSection!= null) {
            String title = isCurrentUser() ? "我的改图模版" : "TA的改图模版";
            listData.add(new FeedItem(0, new SectionTitleBean(title, true, customMaterialClickListener)));
            listData.add(customMaterialSection);
        }
        if (usedMaterialSection != null) {
            String title = isCurrentUser() ? "我玩过的素材" : "TA玩过的素材";
            listData.add(new FeedItem(0, new SectionTitleBean(title, true, usedMaterialClickListener)));
            listData.add(usedMaterialSection);
        }
        if (emoticonSection != null) {
            String title = isCurrentUser() ? "我的表情包" : "TA的表情包";
            listData.add(new FeedItem(0, new SectionTitleBean(title, true,emoticonClickListener)));
            listData.add(emoticonSection);
        }

        if (needMomentHeader) {
            listData.add(new FeedItem(0, new SectionTitleBean("TA的动态", false, null)));
        }
        if (moments.size() == 0) {
            // With no moments, one type-6 item takes the moments' place, so the list is never left
            // without a moments row.
            listData.add(new FeedItem(6, null));
        } else {
            listData.addAll(moments);
        }
        if (type == 3) {
            adapter.setNewData(listData);
        } else {
            adapter.addData(listData);
        }
    }


    private void loadCustomMaterials(long userId){
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                if (isDestroyed()) return;
                MaterialListRsp rsp = response.getResponse(CustomMaterialRequest.class);
                if (rsp != null && response.resultCode == ResponseCode2.SUCCESS) {
                    Message message = messageHandler.obtainMessage();
                    message.obj = rsp;
                    message.what = 5;
                    messageHandler.sendMessage(message);
                }
            }
        }, CachePolicy.CACHE_NET, new CustomMaterialRequest(userId,isCurrentUser() ? "self" : "other",1));

    }

    private void loadBoughtMaterials(long userId) {
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                if (isDestroyed()) {
                    return;
                }
                MaterialListRsp listRsp = response.getResponse(UserBuyMaterialsRequest.class);
                // Success here means a result code above -1 with a body, a looser test than the
                // ResponseCode2.SUCCESS check the other material loaders use.
                if ( response.resultCode > -1 && listRsp!= null) {
                    Message message = messageHandler.obtainMessage();
                    message.obj = listRsp;
                    message.what = 6;
                    messageHandler.sendMessage(message);
                }
            }
        }, CachePolicy.CACHE_NET, new UserBuyMaterialsRequest(userId, 1));

    }

    private void loadMoments(long lastBeginId,LoadType loadType) {
        // Each moments load, pull-up pages included, also refreshes the follow relation when
        // viewing another user while logged in.
        loadUserRelation();
        // Only the first entry may answer from cache, so pull-down and pull-up always reach the
        // network.
        CachePolicy cachePolicy = loadType == LoadType.FIRST_IN ? CachePolicy.CACHE_NET : CachePolicy.ONLY_NET;

        MomentListRequest request = new MomentListRequest(lastBeginId, 4, userId);
        // User info rides along in the same request only for the first page, where lastBeginId is
        // 0.
        final UserInfoRequest userInfoRequest = lastBeginId == 0 ? new UserInfoRequest(userId) : null;
        statusView.setStatus(1);
        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                if (isDestroyed()) {
                    return;
                }
                // A cached answer may arrive before the network one, so load-more, pull-down and
                // the action-bar spinner are reset only by the network reply.
                if (response.getDataFrom() == DataFrom.Net) {
                    adapter.loadMoreComplete();
                    pullDownLoading = false;
                    actionBarLayout.hideLoading();
                }
                int ret = response.getResultCode(MomentListRequest.class);
                MomentListRsp rsp = response.getResponse(MomentListRequest.class);
                Message msg = messageHandler.obtainMessage();
                // First-page replies use what 3, which clears moments before adding; later pages
                // use what 4, which appends.
                if (lastBeginId == 0) {
                    msg.what = 3;
                } else {
                    msg.what = 4;
                }
                if (ret > -1 && rsp != null) {
                    msg.obj = FeedItem.fromMomComments(rsp.vMomCom);
                    // The next page starts from the server's lNextBeginId; a value of -1 ends
                    // paging just below.
                    nextBeginId = rsp.lNextBeginId;
                    messageHandler.sendMessage(msg);
                    statusView.setStatus(0);
                } else {
                    // On failure no message is posted, so the rows already shown stay and only the
                    // status view changes to an error state.
                    msg.obj = null;
                    statusView.setStatus(2);
                    // A missing network response gets its own image and text; any other failure
                    // gets the generic "load failed" pair.
                    if (ResponseCode.ERR_NET_NULL == response.getResponseCode()) {
                        statusView.setErrorImage(R.drawable.icon_load_failed);
                        statusView.setErrorText("网络不给力~~");
                    } else {
                        if (!isDestroyed()) {
                            statusView.setErrorImage(R.drawable.img_user_dont_saved_edit);
                            statusView.setErrorText("加载失败");
                        }
                    }

                }
                if (nextBeginId == -1) {
                    adapter.loadMoreEnd();
                }

                if (userInfoRequest != null) {
                    int status = response.getResultCode(UserInfoRequest.class);
                    UserInfoRsp userInfoRsp = response.getResponse(UserInfoRequest.class);
                    // Header data is rebound only when the result code, the reply, its profile and
                    // the profile's base are all present.
                    if (status > -1 && userInfoRsp != null && userInfoRsp.tProfile != null && userInfoRsp.tProfile.tBase != null) {
                        bindUserBase(userInfoRsp.tProfile.tBase);
                    }
                }

            }
        }, cachePolicy, request,userInfoRequest);
    }

    private void bindUserBase(UserBase base) {
        // The field is updated even when base is null, but the views are bound only for a non-null
        // base.
        this.userBase = base;
        if (this.userBase != null) {
            infoLayout.bindUserInfo(userBase, userId, isCurrentUser());
            actionBarLayout.setTitle(userBase.sNickname, isCurrentUser());
            photoWallLayout.setPhotos(base.vPic, isCurrentUser());
        }
    }



    /**
     * Loads the relation to the viewed user when logged in and viewing someone else.
     */
    private void loadUserRelation(){
        // No request is made on your own profile or when logged out, so the relation shown stays
        // as it was.
        RelationRequest relationRequest = !isCurrentUser() && UserModel.isLogined() ? new RelationRequest(userId) : null;
        if (relationRequest != null) {
            sendWupRequest(new ProtoCallback() {
                @Override
                public void onResponse(WupResponse response) {
                    if (!isDestroyed()) {
                        int ret = response.getResultCode(RelationRequest.class);
                        RelationRsp rsp = response.getResponse(RelationRequest.class);
                        if (ret > -1 && rsp != null) {
                            infoLayout.setUserRelation(rsp.iRelation);
                        }
                    }
                }
            }, CachePolicy.ONLY_NET, relationRequest);
        }
    }

    /**
     * Built without a Looper argument, so it handles messages on the Looper of the thread that
     * constructs the activity. Every what value maps to one section or to the moments, then
     * triggers a full refreshList.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    usedMaterialSection = (FeedItem) msg.obj;
                    refreshList(msg.what);
                    break;
                case 2:
                    GetUserInfoRsp userInfoRsp = (GetUserInfoRsp) msg.obj;
                    // A missing material or emoticon block in the user-info reply sets that
                    // section to null, which removes it from the list.
                    usedMaterialSection = userInfoRsp.material == null ? null : new FeedItem(2, userInfoRsp.material);
                    emoticonSection = userInfoRsp.emoticon == null ? null : new FeedItem(3, userInfoRsp.emoticon.list);
                    refreshList(msg.what);
                    break;
                // Case 3 falls through into case 4 on purpose: a first page clears moments and
                // then adds the new items.
                case 3:
                    moments.clear();
                    // 继续执行case 4的代码
                case 4:
                    ArrayList<FeedItem> feedItems = (ArrayList<FeedItem>) msg.obj;
                    // A null list adds nothing but still rebuilds, so the empty placeholder
                    // appears when there are no moments.
                    if (feedItems != null) {
                        moments.addAll(feedItems);
                    }
                    refreshList(msg.what);
                    break;
                case 5:
                    MaterialListRsp rsp = (MaterialListRsp) msg.obj;
                    // A null list removes the custom template section; any non-null list, even an
                    // empty one, keeps it.
                    customMaterialSection = rsp.list == null ? null : new FeedItem(8, rsp.list);
                    refreshList(msg.what);
                    break;
                case 6:
                    MaterialListRsp boughtRsp = (MaterialListRsp) msg.obj;
                    // Bought materials are wrapped with the same item type, 2, as the
                    // used-material section.
                    boughtMaterialSection = boughtRsp.list == null ? null : new FeedItem(2, boughtRsp.list);
                    refreshList(msg.what);
                    break;
            }
        }
    };
}
