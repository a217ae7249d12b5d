/*
 * Shows a paged list of users who liked a moment, whose id comes from the extra_moment_id intent
 * extra set by start. loadFavorPeople sends FavorDetailReq with momentId and the nextBeginId
 * cursor, and showFavorPeople either replaces or appends vFavor and stores the next cursor. A
 * negative cursor ends load-more. Pull-to-refresh and a tap on the status view in status 2 reset
 * the cursor to 0 and reload from the network only, while load-more keeps the cursor and appends.
 * The status view is the adapter's empty view, so it appears in place of an empty list.
 */
package com.duowan.bi.biz.discovery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.proto.request.FavorDetailReq;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.view.FixHeightSimpleDraweeView;
import com.duowan.bi.view.MultiStatusView;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.duowan.bi.wup.ZB.Favor;
import com.duowan.bi.wup.ZB.FavorDetailRsp;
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

public class FavorPeopleListActivity extends BaseActivity {

    /**
     * Every field used here is assigned in initViews, so this relies on initViews having run
     * first.
     */
    @Override
    public void bindListeners() {
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting the cursor makes a refresh start from the first page, and append is
                // false so the old rows are replaced.
                nextBeginId = 0L;
                loadFavorPeople(CachePolicy.ONLY_NET, false);
            }
        });

        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same status 2 gate as in the load callback; taps in other statuses do
                // nothing.
                if (statusView.getStatus() == 2) {
                    nextBeginId = 0L;
                    loadFavorPeople(CachePolicy.ONLY_NET, false);
                }
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Favor favor = FavorPeopleListActivity.this.adapter.getData().get(position);
                // The source comes from the launcher's current value instead of a fixed label.
                String source = ImageViewerLauncher.getCurrentSource();
                ImageViewerLauncher.openUserHome(FavorPeopleListActivity.this, favor.lUid, source);
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Keeps the current nextBeginId and appends the next page.
                loadFavorPeople(CachePolicy.ONLY_NET, true);
            }
        }, recyclerView);
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.favor_people_list_acitivity);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ptrFrame = (BiPtrFrameLayout) findViewById(R.id.pull_to_refresh_framelayout);

        // Built in code rather than inflated, then used as the adapter's empty view.
        statusView = new MultiStatusView(this);
        statusView.setStatus(1);
        statusView.setEmptyText("暂无内容~");
        statusView.setErrorText("加载失败，点击重试");

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new FavorAdapter();
        adapter.setEmptyView(statusView);

        recyclerView.setAdapter(adapter);

        setTitleText("赞过的人");
        return true;
    }

    @Override
    public void initData() {
        // Falls back to 0 when the extra is missing.
        momentId = getIntent().getLongExtra("extra_moment_id", 0L);
        nextBeginId = 0L;
        loadFavorPeople(CachePolicy.CACHE_NET, false);
    }

    RecyclerView recyclerView;
    BiPtrFrameLayout ptrFrame;
    MultiStatusView statusView;
    long nextBeginId = 0L;
    FavorAdapter adapter;
    long momentId = 0L;

    @Override
    public int getPageId() {
        return 0;
    }

    /**
     * topicId is stored under the same extra key that initData reads as the moment id.
     */
    public static void start(Context context, long topicId) {
        Intent intent = new Intent(context, FavorPeopleListActivity.class);
        intent.putExtra("extra_moment_id", topicId);
        context.startActivity(intent);
    }

    private void loadFavorPeople(final CachePolicy policy, final boolean append) {
        // Set before every request, load-more included.
        statusView.setStatus(1);
        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                // Both indicators are ended on every response, whichever action started the
                // request.
                ptrFrame.refreshComplete();
                adapter.loadMoreComplete();
                if (response == null) {
                    LogUtil.log("加载失败，点击重试");
                } else {
                    // On the network answer of a cache-then-network load, the cursor goes back to
                    // 0. A successful answer then overwrites it with the response's cursor, so the
                    // reset lasts only when that answer fails.
                    if(policy == CachePolicy.CACHE_NET && response.getDataFrom() == DataFrom.Net) {
                        nextBeginId = 0L;
                    }
                    int errorCode = response.getResultCode(FavorDetailReq.class);
                    FavorDetailRsp rsp = response.getResponse(FavorDetailReq.class);
                    if (errorCode < 0 || rsp == null) {
                        // Only network failures change the status view; a cache miss is ignored.
                        if (response.getDataFrom() == DataFrom.Net) {
                            statusView.setStatus(2);
                            if (ResponseCode.ERR_NET_NULL == response.getResponseCode()) {
                                statusView.setErrorImage(R.drawable.icon_load_failed);
                                statusView.setErrorText("网络不给力~~");
                            } else if (!isDestroyed()){
                                statusView.setErrorImage(R.drawable.img_user_dont_saved_edit);
                                statusView.setErrorText("加载失败，点击重试");
                            }
                            // Shows the server's message when a failed response still carries one.
                            if(rsp != null && !TextUtils.isEmpty(rsp.sMsg)) {
                                ToastUtil.show(rsp.sMsg);
                            }
                        }
                    } else {
                        showFavorPeople(rsp, append);
                    }
                }
            }
        }, policy, new FavorDetailReq(momentId, nextBeginId));
    }

    /**
     * Example: a first page returning lNextBeginId 20 makes the next load-more request start from
     * 20. A page returning -1 calls loadMoreEnd, so no further load-more requests follow.
     */
    private void showFavorPeople(FavorDetailRsp rsp, boolean append) {
        statusView.setStatus(0);
        if(append) {
            adapter.addData(rsp.vFavor);
        }else {
            adapter.setNewData(rsp.vFavor);
        }
        nextBeginId = rsp.lNextBeginId;
        if (nextBeginId < 0L) {
            adapter.loadMoreEnd();
        }
    }

    /**
     * Binds the avatar and nickname, plus an optional title image for each liking user.
     */
    private static class FavorAdapter extends BaseQuickAdapter<Favor, BaseViewHolder> {

        FavorAdapter() {
            super(R.layout.favor_people_list_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, Favor item) {
            SimpleDraweeView avatar = (SimpleDraweeView) helper.getView(R.id.avatar);
            TextView nickname = (TextView) helper.getView(R.id.nickname);
            FixHeightSimpleDraweeView userTitle = (FixHeightSimpleDraweeView) helper.getView(R.id.user_title);
            avatar.setImageURI(item.sIcon);
            nickname.setText(item.sNickname);
            // The title image is set visible or gone on every bind, so a recycled row does not
            // keep another user's image.
            if(!TextUtils.isEmpty(item.sTitleUrl)) {
                userTitle.setVisibility(View.VISIBLE);
                userTitle.setImageURI(Uri.parse(item.sTitleUrl));
            }else {
                userTitle.setVisibility(View.GONE);
            }
        }
    }
}
