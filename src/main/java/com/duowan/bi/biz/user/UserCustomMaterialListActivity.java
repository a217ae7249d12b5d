/*
 * Shows a two-column staggered grid of one user's custom materials, fetched page by page with
 * CustomMaterialRequest. initData reads the user id, sets the title and loads page 1 with cache
 * allowed. Retry, pull-to-refresh and load-more reload from the network only. The page and
 * totalPages fields are advanced by the reply callback and read by showList to end load-more. The
 * activity also subscribes to MaterialChangedEvent for as long as it lives, and each event
 * triggers a refresh.
 */
package com.duowan.bi.biz.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.ebevent.MaterialChangedEvent;
import com.duowan.bi.entity.MaterialListRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.CustomMaterialRequest;
import com.duowan.bi.tool.MaterialCardRecyclerViewAdapter;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.view.MultiStatusView;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.duowan.bi.wup.ZB.UserProfile;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserCustomMaterialListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private BiPtrFrameLayout ptrFrameLayout;
    private MultiStatusView statusView;
    private MaterialCardRecyclerViewAdapter adapter;
    /**
     * Next page to request, starting at 1. Refresh and retry reset it, and it advances only after
     * a non-empty successful reply.
     */
    private int page = 1;
    /**
     * Page count from the last non-empty reply; the start value 2 only matters until the first
     * such reply.
     */
    private int totalPages = 2;
    private long userId;

    @Override
    public boolean initViews() {
        setContentView(R.layout.user_custom_material_list_activity);
        // Registration here is undone in onDestroy. The isRegistered check avoids registering
        // twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ptrFrameLayout = (BiPtrFrameLayout) findViewById(R.id.ptr_frame_layout);

        statusView = new MultiStatusView(this);
        statusView.setStatus(1);
        statusView.setEmptyText("暂无改图信息~");
        statusView.setErrorText("加载失败，点击重试");
        adapter = new MaterialCardRecyclerViewAdapter(UserCustomMaterialListActivity.this, 0, true);
        adapter.setEmptyView(statusView); // 没数据的时候显示空view
        // FIXME: horizontal spacing 包括左，右还是左右加起来
        int itemSpace = ScreenUtil.dip2px(UserCustomMaterialListActivity.this, 5.0F);
        adapter.setItemSpacing(itemSpace, itemSpace);
        adapter.setSpanCount(2);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        return true;
    }

    @Override
    public void initData() {
        if (null != getIntent()) {
            // userId stays -1 when the intent lacks the extra, and isCurrentUser and each request
            // then use -1.
            userId = getIntent().getLongExtra("ext_user_id", -1);
        }
        if (isCurrentUser()) {
            setTitleText("我的改图模版");
        } else {
            setTitleText("TA的改图模版");
        }
        // Only this first load allows a cached reply; retry, refresh and load-more all pass
        // ONLY_NET.
        loadPage(CachePolicy.CACHE_NET, page);
    }

    public boolean isCurrentUser() {
        final UserProfile profile = UserModel.getUserProfile();
        // True only when a user is logged in, the profile and its tId exist, and that uid equals
        // userId.
        return !(!UserModel.isLogined() || profile == null || profile.tId == null) && profile.tId.lUid == userId;
    }

    @Override
    public void bindListeners() {
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the error status (2) restarts from page 1 on tap.
                if(statusView.getStatus() == 2){
                    page = 1;
                    loadPage(CachePolicy.ONLY_NET, page);
                }
            }
        });
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Restarts paging, so the page-1 reply replaces the list in showList instead of
                // appending.
                page = 1;
                loadPage(CachePolicy.ONLY_NET, page);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests the page stored by the last successful reply.
                loadPage(CachePolicy.ONLY_NET, page);
            }
        }, recyclerView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the bus from delivering MaterialChangedEvent to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(MaterialChangedEvent eventObj) {
        // Any material change starts the pull-to-refresh path, which resets page to 1 and reloads
        // from the network.
        ptrFrameLayout.autoRefresh();
    }

    @Override
    public int getPageId() {
        return isCurrentUser() ? 4 : 2;
    }

    /**
     * 启动页面
     * @param context 上下文
     * @param userId 用户id，表示查看哪个用户的改图模版列表
     */
    public static void start(Context context, long userId) {
        final Intent intent = new Intent(context, UserCustomMaterialListActivity.class);
        intent.putExtra("ext_user_id", userId);
        context.startActivity(intent);
    }

    /**
     * The caller picks the cache policy, while isLoadMore depends only on the page. A page-1
     * request with ONLY_NET still replaces the list.
     */
    private void loadPage(final CachePolicy cachePolicy, final int page) {
        statusView.setStatus(1);
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                if (isDestroyed()) {
                    return;
                }
                final boolean isLoadMore = page > 1;
                MaterialListRsp rsp = response.getResponse(CustomMaterialRequest.class);
                // Only a network reply ends the load-more footer or the refresh header, so a
                // cached first reply does not stop them early.
                if (isLoadMore && response.dataFrom == DataFrom.Net) {
                    adapter.loadMoreComplete();
                } else if (response.dataFrom == DataFrom.Net) {
                    ptrFrameLayout.refreshComplete();
                }
                if (response.resultCode >= 0) {   // 加载成功
                    if (null != rsp && null != rsp.list && rsp.list.size() > 0) {
                        // 请求成功后才更新page
                        UserCustomMaterialListActivity.this.page = page + 1;
                        // Example: page 1 with totalPageCount 2 sets page to 2 and totalPages to
                        // 2. Both are set before showList, which compares them.
                        totalPages = rsp.totalPageCount;
                        showList(rsp, isLoadMore);
                    } else {
                        // An empty cached reply is ignored, so the empty view does not appear
                        // before the network answers. An empty first page empties the list.
                        if (response.dataFrom == DataFrom.Net) {
                            if (!isLoadMore) {
                                adapter.setNewData(null);
                            }
                            statusView.setStatus(0);
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    if (response.dataFrom == DataFrom.Net) { // 缓存数据请求错误一般不做处理
                        statusView.setStatus(2);  // 显示错误页
                        // NETWORK_ERROR gets the network-failure image and text; other negative
                        // codes get the general failure pair.
                        if(response.resultCode == ResponseCode2.NETWORK_ERROR) {
                            statusView.setErrorImage(R.drawable.icon_load_failed);
                            statusView.setErrorText("网络不给力，点击重试");
                        } else {
                            statusView.setErrorImage(R.drawable.img_user_dont_saved_edit);
                            statusView.setErrorText("加载失败，点击重试");
                        }
                        // Marks the footer failed. page is unchanged, so the next load-more asks
                        // for the same page again.
                        if (isLoadMore) {
                            adapter.loadMoreFail();
                        }
                    }
                }
            }
        }, cachePolicy, new CustomMaterialRequest(userId, isCurrentUser() ? "self" : "other", page));
    }

    private void showList(MaterialListRsp rsp, boolean isLoadMore) {
        if (isLoadMore) {
            adapter.addData(rsp.list);
        } else {
            adapter.setNewData(rsp.list);
        }
        // page already holds the next page number. After page 2 of 2 it is 3, so load-more ends.
        if (page > totalPages) {
            adapter.loadMoreEnd();
        }
    }
}
