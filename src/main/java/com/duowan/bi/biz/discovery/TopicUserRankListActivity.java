/*
 * Shows one topic bar's ranking list of users, plus a separate row for the current user. start
 * puts the bar id into the Intent, and initViews reads it back and returns false when it is
 * missing. initData loads with a policy that allows cached data, while pull-to-refresh and tapping
 * the error view reload from the network only. Each response fills the adapter with vUserSort and
 * the self row with tSelf, or sets statusView to an error. Tapping a ranked user opens that user's
 * profile.
 */
package com.duowan.bi.biz.discovery;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.adapter.TopicUserRankListAdapter;
import com.duowan.bi.net.LoadType;
import com.duowan.bi.proto.request.RecomUserRequest;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.view.FixHeightSimpleDraweeView;
import com.duowan.bi.view.MultiStatusView;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.duowan.bi.wup.ZB.RecomUserRsp;
import com.duowan.bi.wup.ZB.UserSort;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.LogUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class TopicUserRankListActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {
    private BiPtrFrameLayout ptrFrameLayout;
    private RecyclerView userListView;
    private TopicUserRankListAdapter adapter;
    private MultiStatusView statusView;
    private TextView selfNickname;
    private TextView selfSortMsg;
    private SimpleDraweeView selfAvatar;
    private FixHeightSimpleDraweeView selfLevel;

    private ViewGroup selfInfoLayout;

    /**
     * Bar id from the "ext_bar_id" extra; -1 means the extra was absent, and the id is sent with
     * every RecomUserRequest.
     */
    private int barId;

    @Override
    public void bindListeners() {
        super.bindListeners();
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down starts only when the list content is at its top, as decided by
                // PtrDefaultHandler.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(LoadType.PULL_DOWN);
            }
        });
        adapter.setOnItemClickListener(this);
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloading happens only in status 2, the status loadData sets after a failed
                // network response; taps in other states are ignored.
                if (statusView.getStatus() == 2) {
                    loadData(LoadType.PULL_DOWN);
                }
            }
        });
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.discovery_topic_user_rank_list_activity);
        userListView = (RecyclerView) findViewById(R.id.user_list_brv);
        ptrFrameLayout = (BiPtrFrameLayout) findViewById(R.id.ptr_frame_layout);
        selfNickname = (TextView) findViewById(R.id.self_nickname);
        selfSortMsg = (TextView) findViewById(R.id.self_sort_msg);
        selfAvatar = (SimpleDraweeView) findViewById(R.id.self_avatar);
        selfLevel = (FixHeightSimpleDraweeView) findViewById(R.id.self_level);
        selfInfoLayout = (ViewGroup) findViewById(R.id.self_info_layout);

        statusView = new MultiStatusView(this);
        statusView.setStatus(1);
        statusView.setEmptyText("暂无数据~");
        statusView.setErrorText("加载失败，点击重试");

        adapter = new TopicUserRankListAdapter(this);
        adapter.setEmptyView(statusView);
        userListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        userListView.setAdapter(adapter);
        adapter.bindToRecyclerView(userListView);

        setTitleText("话题获赞排行榜");

        // With -1 a toast is shown and false is returned; otherwise initViews returns true.
        barId = getIntent().getIntExtra("ext_bar_id", -1);
        if (barId == -1) {
            ToastUtil.show("数据有误");
            return false;
        }
        return true;
    }

    @Override
    public void initData() {
        loadData(LoadType.FIRST_IN);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Uses the activity's adapter field, which shadows the callback's adapter parameter, to
        // get the tapped user's lUid.
        ImageViewerLauncher.openUserProfile(this, this.adapter.getItem(position).lUid, "社区");
    }

    @Override
    public int getPageId() {
        return 2;
    }

    public static void start(Context context, int barId) {
        Intent intent = new Intent(context, TopicUserRankListActivity.class);
        intent.putExtra("ext_bar_id", barId);
        context.startActivity(intent);
    }

    private void loadData(LoadType type) {
        // Only the first load permits a cached answer (CACHE_NET); refresh and retry use ONLY_NET,
        // so they always reach the network.
        CachePolicy cachePolicy = (type == LoadType.FIRST_IN) ? CachePolicy.CACHE_NET : CachePolicy.ONLY_NET;
        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse resp) {
                // Responses arriving after the activity is destroyed are dropped before any view
                // is touched.
                if (isDestroyed()) return;
                // The refresh animation is ended on every response, including the first load where
                // no pull is in progress.
                ptrFrameLayout.refreshComplete();//结束下拉刷新动画
                // A null response is only logged, so statusView and the list keep their current
                // state.
                if (resp == null) {
                    LogUtil.log("加载失败，点击重试");
                    return;
                }

                // A non-negative result code together with a parsed RecomUserRsp counts as
                // success; anything else takes the error branch.
                int index = resp.getResultCode(RecomUserRequest.class);
                RecomUserRsp recomUserRsp = resp.getResponse(RecomUserRequest.class);
                if (index >= 0 && recomUserRsp != null) {
                    // Success sets status 0 before new data is set, so statusView shows that
                    // status if vUserSort turns out to be empty.
                    statusView.setStatus(0);

                    adapter.setNewData(recomUserRsp.vUserSort);
                    showSelfInfo(recomUserRsp.tSelf);
                } else {
                    /**如果是取缓存不处理直接等待请求网络**/
                    if (resp.getDataFrom() == DataFrom.Net) {
                        // Only network failures switch to status 2, which also enables
                        // tap-to-retry. ERR_NET_NULL shows the network image and text, and other
                        // codes show the generic failure text.
                        statusView.setStatus(2);
                        if (ResponseCode.ERR_NET_NULL == resp.getResponseCode()) {
                            statusView.setErrorImage(R.drawable.icon_load_failed);
                            statusView.setErrorText("网络不给力~~");
                        } else if(!isDestroyed()) {    //如果是activity Destroyed则不显示数据异常
                            statusView.setErrorImage(R.drawable.img_user_dont_saved_edit);
                            statusView.setErrorText("加载失败，点击重试");
                        }
                    }
                }
            }
        }, cachePolicy, new RecomUserRequest(barId));
    }

    private void showSelfInfo(UserSort selfInfo) {
        // The self row appears only when tSelf exists with lUid above 0; null or lUid 0 hides the
        // whole layout.
        if (selfInfo != null && selfInfo.lUid > 0) {
            selfNickname.setText(selfInfo.sNickname);
            selfSortMsg.setText(selfInfo.sSortMsg);
            ImageSelectorUtil.displayImage(selfAvatar, selfInfo.sIcon);
            selfLevel.setImageURI(selfInfo.sTitleUrl);

            selfInfoLayout.setVisibility(View.VISIBLE);
        } else {
            selfInfoLayout.setVisibility(View.GONE);
        }
    }
}
