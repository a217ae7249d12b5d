/*
 * Shows a two-column staggered grid of material cards for one user, listing either the materials
 * that user used or the ones the user bought, fetched page by page from the server. initData reads
 * the user id and list type from the launching intent, sets the title and requests page 1.
 * Pull-to-refresh, a tap on the error view and the adapter's load-more callback all go through
 * loadPage. The page and totalPages fields are shared by these paths: the reply callback advances
 * page only after a non-empty successful reply, and showList then ends load-more once page passes
 * totalPages. Cached replies can fill the list, but only network replies stop spinners or show the
 * empty and error states.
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
import com.duowan.bi.entity.MaterialListRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.proto.UsedMaterialRequest;
import com.duowan.bi.proto.UserBuyMaterialsRequest;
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

public class UsedMaterialListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private BiPtrFrameLayout ptrFrameLayout;
    private MultiStatusView statusView;
    private MaterialCardRecyclerViewAdapter adapter;
    /**
     * Next page to request, starting at 1. Refresh and retry reset it to 1, and only loadPage's
     * callback advances it, after a non-empty successful reply.
     */
    private int page = 1;
    /**
     * Page count from the last non-empty reply. The start value 2 only matters until the first
     * such reply replaces it.
     */
    private int totalPages = 2;
    /**
     * Set from the intent in initData, and -1 when the extra is missing. isCurrentUser and every
     * request use it.
     */
    private long userId;
    /**
     * Defaults to 1 when the extra is missing. loadPage sends the purchase request for any value
     * other than 1, while initData sets a title only for 1 or 2.
     */
    private int listType; // 1表示用过的素材，2表示购买过的素材

    @Override
    public boolean initViews() {
        setContentView(R.layout.user_custom_material_list_activity);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ptrFrameLayout = (BiPtrFrameLayout) findViewById(R.id.ptr_frame_layout);

        statusView = new MultiStatusView(this);
        statusView.setStatus(1);
        statusView.setEmptyText("没有素材~");
        statusView.setErrorText("加载失败，点击重试");
        adapter = new MaterialCardRecyclerViewAdapter(UsedMaterialListActivity.this, 5, 0);
        adapter.setEmptyView(statusView); // 没数据的时候显示空view
        // FIXME horizontal spacing 包括左，右还是左右加起来
        int itemSpace = ScreenUtil.dip2px(UsedMaterialListActivity.this, 5.0F);
        adapter.setItemSpacing(itemSpace, itemSpace);
        adapter.setSpanCount(2);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        return true;
    }

    @Override
    public void initData() {
        final Intent intent = getIntent();
        if (null != intent) {
            userId = intent.getLongExtra("ext_user_id", -1);
            listType = intent.getIntExtra("ext_list_type", 1);
        }
        if(listType==1) {  // 如果展示的是用过的素材，需要设置标题
            if (isCurrentUser()) {
                setTitleText("我玩过的素材");
            } else {
                setTitleText("TA玩过的素材");
            }
        } else if(listType==2) {  // 展示的是购买过的素材
            if (isCurrentUser()) {
                setTitleText("我购买的素材");
            } else {
                setTitleText("TA购买的素材");
            }
        }
        // page is still 1 here, so this first request uses CACHE_NET and a cached list can appear
        // before the network reply.
        loadPage(page);
    }

    @Override
    public void bindListeners() {
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the error status (2) turns a tap into a full reload from page 1. Taps on
                // the view in any other status do nothing.
                if(statusView.getStatus() == 2) {
                    page = 1;
                    loadPage(page);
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
                // Refresh restarts paging, and the page-1 reply replaces the adapter data in
                // showList instead of appending to it.
                page = 1;
                loadPage(page);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests the page stored by the last successful reply, for example 3 after pages
                // 1 and 2 have loaded.
                loadPage(page);
            }
        }, recyclerView);
    }

    public boolean isCurrentUser() {
        final UserProfile profile = UserModel.getUserProfile();
        // True only when a user is logged in, the profile and its tId are present, and that uid
        // equals userId. Any missing piece counts as another user's list.
        return !(!UserModel.isLogined() || profile == null || profile.tId == null) && profile.tId.lUid == userId;
    }

    /**
     * The page parameter shadows the field, so the callback works with the page that was
     * requested, not with a value changed meanwhile by a refresh.
     */
    private void loadPage(final int page) {
        statusView.setStatus(1);

        ProtoRequest2 request;
        if(listType==1) {
            request=new UsedMaterialRequest(userId, page);
        }
        else {
            request=new UserBuyMaterialsRequest(userId,page);
        }
        CachePolicy cachePolicy;
        // The first page may be answered from cache as well as from the network. Later pages come
        // only from the network.
        if (page == 1) {
            cachePolicy = CachePolicy.CACHE_NET;
        } else {
            cachePolicy = CachePolicy.ONLY_NET;
        }
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                // The reply can arrive after the activity has been destroyed; the adapter and
                // views are then left untouched.
                if (isDestroyed()) {
                    return;
                }
                final boolean isLoadMore = page > 1;
                final MaterialListRsp rsp;
                if(listType==1) {    // 用过的素材
                    rsp = response.getResponse(UsedMaterialRequest.class);
                }
                else {                // 购买过的素材
                    rsp = response.getResponse(UserBuyMaterialsRequest.class);
                }
                // Only a network reply ends the load-more footer or the pull-to-refresh header, so
                // a cached page-1 reply that arrives first leaves the refresh running until the
                // network answers.
                if (isLoadMore && response.dataFrom == DataFrom.Net) {
                    adapter.loadMoreComplete();
                } else if (response.dataFrom == DataFrom.Net) {
                    ptrFrameLayout.refreshComplete();
                }
                if (response.resultCode >= 0) {   // 加载成功
                    if (null != rsp && null != rsp.list && rsp.list.size() > 0) {
                        // 请求成功后才更新page
                        UsedMaterialListActivity.this.page = page + 1;
                        // Example: after page 1 succeeds with totalPageCount 3, page becomes 2 and
                        // totalPages 3. showList reads both fields, so they must be set before it
                        // runs.
                        totalPages = rsp.totalPageCount;
                        showList(rsp, isLoadMore);
                    } else {
                        // For an empty or missing list, a cached reply changes nothing. A network
                        // reply shows the empty status and stops further load-more.
                        if (response.dataFrom == DataFrom.Net) {
                            statusView.setStatus(0);
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    if (response.dataFrom == DataFrom.Net) { // 缓存数据请求错误一般不做处理
                        statusView.setStatus(2);  // 显示错误页
                        // NETWORK_ERROR gets the network-failure image and text; any other
                        // negative code gets the general failure pair.
                        if (response.resultCode == ResponseCode2.NETWORK_ERROR) {
                            statusView.setErrorImage(R.drawable.icon_load_failed);
                            statusView.setErrorText("网络不给力，点击重试");
                        } else {
                            statusView.setErrorImage(R.drawable.img_user_dont_saved_edit);
                            statusView.setErrorText("加载失败，点击重试");
                        }
                        // On a later page the footer is also marked failed. page was not advanced,
                        // so the next load-more asks for the same page again.
                        if (isLoadMore) {
                            adapter.loadMoreFail();
                        }
                    }
                }
            }
        }, cachePolicy, request);
    }

    @Override
    public int getPageId() {
        return isCurrentUser() ? 4 : 2;
    }

    /**
     * 启动页面
     *
     * @param context 上下文
     * @param userId  用户id，表示查看哪个用户玩过的素材列表
     */
    public static void start(Context context, long userId) {
        final Intent intent = new Intent(context, UsedMaterialListActivity.class);
        intent.putExtra("ext_user_id", userId);
        // This overload always opens the used-materials list (type 1).
        intent.putExtra("ext_list_type",1);
        context.startActivity(intent);
    }

    /**
     * 启动页面
     *
     * @param context 上下文
     * @param userId  用户id，表示查看哪个用户的列表
     * @param type    列表类型（1表示用过的素材，2表示购买过的素材）
     */
    public static void start(Context context, long userId, int type) {
        final Intent intent = new Intent(context, UsedMaterialListActivity.class);
        intent.putExtra("ext_user_id", userId);
        // type is stored as given; see listType for how values other than 1 or 2 behave.
        intent.putExtra("ext_list_type",type);
        context.startActivity(intent);
    }


    private void showList(MaterialListRsp rsp, boolean isLoadMore) {
        if (isLoadMore) {
            adapter.addData(rsp.list);
        } else {
            adapter.setNewData(rsp.list);
        }
        // page already holds the next page number here. For example, after the last of 3 pages it
        // is 4, so load-more ends.
        if (page > totalPages) {
            adapter.loadMoreEnd();
        }
    }
}
