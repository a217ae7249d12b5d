/*
 * Shows the users who collected one emoticon package, loaded a page at a time through
 * EmoticonUserListRequest. The package id comes from the intent extra that start() sets. initData
 * loads page 1, and load-more asks for nextPage. nextPage and totalPages move only on a good
 * reply, and a page past totalPages just shows the no-more footer.
 */
package com.duowan.bi.doutu;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.doutu.adapter.EmoticonCollectorAdapter;
import com.duowan.bi.entity.EmoticonCollectorRsp;
import com.duowan.bi.entity.GetCEmoticonUserListRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.EmoticonUserListRequest;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.view.ToastUtil;
import com.duowan.biger.BiBaseListView;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;

/**
 * The users who collected an emoticon package, a page at a time; a tap opens a user's page.
 */
public class EmoticonCollectorListActivity extends BaseActivity {
    /**
     * Extra key that start() writes and initData reads.
     */
    private static final String EXT_EMOTICON_ID = "ext_emoticon_id";

    private BiBaseListView listView;
    private EmoticonCollectorAdapter adapter;
    private String emoticonId;
    /**
     * totalPages starts at 1, so only page 1 can be asked for before the first reply arrives.
     */
    private int nextPage = 1;
    private int totalPages = 1;

    public static void start(Context context, String emoticonId) {
        Intent intent = new Intent(context, EmoticonCollectorListActivity.class);
        intent.putExtra(EXT_EMOTICON_ID, emoticonId);
        context.startActivity(intent);
    }

    @Override
    public int getPageId() {
        return 1;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.emoticon_collector_list_activity);
        setTitleText("收藏的人");
        listView = (BiBaseListView) findViewById(R.id.collector_lv);
        BiListViewFooter footer = new BiListViewFooter(this);
        listView.addFooterView(footer);
        listView.setDataLoadDisplayer(footer);
        adapter = new EmoticonCollectorAdapter(this);
        listView.setAdapter(adapter);
        return true;
    }

    @Override
    public void bindListeners() {
        listView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadPage(nextPage);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past getCount() belong to the footer view and are skipped.
                if (position < adapter.getCount()) {
                    EmoticonCollectorRsp user = adapter.getItem(position);
                    ImageViewerLauncher.openUserHome(EmoticonCollectorListActivity.this, user.uId, "表情包收藏");
                }
            }
        });
    }

    @Override
    public void initData() {
        emoticonId = getIntent().getStringExtra(EXT_EMOTICON_ID);
        loadPage(1);
    }

    private void loadPage(final int page) {
        if (page > totalPages) {
            listView.showDataNoMore();
            return;
        }
        if (page == 1) {
            showLoading();
        } else {
            listView.showDataLoading();
        }
        // Page 1 uses CACHE_NET, which may answer from cache, while every later page uses
        // ONLY_NET.
        EmoticonUserListRequest.load(UserModel.getUid(), emoticonId, page, page == 1 ? CachePolicy.CACHE_NET : CachePolicy.ONLY_NET, new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                if (isDestroyed()) {
                    return;
                }
                // The loading dialog is dismissed on every reply, whichever page the request was
                // for.
                dismissLoading();
                GetCEmoticonUserListRsp rsp = response.getResponse(EmoticonUserListRequest.class);
                if (response.resultCode >= 0 && rsp != null && rsp.list != null) {
                    adapter.addAll(rsp.list, page == 1);
                    totalPages = rsp.totalPageCount;
                    // Example: after page 2 succeeds, the next load-more asks for page 3.
                    nextPage = page + 1;
                    listView.showDataLoadComplete();
                } else if (response.resultCode < 0 && response.dataFrom == DataFrom.Net) {
                    ToastUtil.showError(R.string.net_null);
                    listView.showDataError("加载失败，点击重试");
                }
            }
        });
    }
}
