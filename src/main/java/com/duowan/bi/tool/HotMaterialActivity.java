/*
 * Lists hot materials page by page in a BiBaseListView. Page 1 is requested with
 * cache-then-network; later pages come from the network only, fetched when the list asks for more.
 * nextPage and totalPages track paging and are updated from responses. When a network response has
 * no data, a failure view replaces the list, and tapping it reloads from page 1.
 */
package com.duowan.bi.tool;

import android.view.View;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.entity.HotMaterialListRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.HotMaterialListRequest;
import com.duowan.bi.view.ToastUtil;
import com.duowan.biger.BiBaseListView;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.dralavo.commonutil.util.ViewUtil;

public class HotMaterialActivity extends BaseActivity {
    private BiBaseListView listView;
    private View loadFailedView;

    private HotMaterialAdapter adapter;
    /**
     * This starting value lets page 2 be requested before the first response replaces it with
     * rsp.totalPageCount.
     */
    private int totalPages = 2;
    /**
     * The page the next load-more will fetch: one past the last page that arrived from the
     * network.
     */
    private int nextPage = 1;
    private int adapterMode = 0;

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        listView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadHotMaterials(nextPage);

            }
        });
        loadFailedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry restarts from page 1, the only page loaded with the cache policy and the
                // replace flag.
                nextPage = 1;
                loadHotMaterials(nextPage);
            }
        });
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.material_hot_activity);

        // Hides the soft keyboard half a second after setup; listView is assigned below, before
        // this posted task runs.
        TaskExecutor.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtil.hideSoftInput(HotMaterialActivity.this, listView);
            }
        }, 500);


        setTitleText("热门素材");
        listView = findViewById(R.id.rcv_hot_material);
        listView.setDividerHeight(0);
        loadFailedView = findViewById(R.id.load_failed_refresh_layout);
        loadFailedView.setVisibility(View.GONE);
        BiListViewFooter moreView = new BiListViewFooter(HotMaterialActivity.this);
        listView.addFooterView(moreView);
        listView.setDataLoadDisplayer(moreView);
        return true;
    }

    @Override
    public void initData() {
        super.initData();
        loadHotMaterials(nextPage);
        adapter = new HotMaterialAdapter(HotMaterialActivity.this,adapterMode);
        listView.setAdapter(adapter);
    }

    private void loadHotMaterials(final int pageToLoad) {
        // Page 1 shows the full-screen loading indicator. A later page shows the footer loader, or
        // shows the no-more footer and sends nothing once it exceeds totalPages, e.g. page 3 with
        // totalPages 2.
        if (pageToLoad == 1) {
            showLoading();
            listView.showDataLoadComplete();
        } else {
            if (pageToLoad > totalPages) {
                listView.showDataNoMore();
                return;
            } else {
                listView.showDataLoading();
            }
        }
        HotMaterialListRequest hotMaterialListRequest = new HotMaterialListRequest(pageToLoad);
        // Only page 1 may be served from cache; the dataFrom check below keeps a cached answer
        // from advancing nextPage.
        CachePolicy cachePolicy = pageToLoad <= 1 ? CachePolicy.CACHE_NET : CachePolicy.ONLY_NET;
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                if (!isDestroyed()) {
                    dismissLoading();
                    HotMaterialListRsp rsp = response.getResponse(HotMaterialListRequest.class);
                    if (response.resultCode >= 0 && rsp != null) {
                        if (rsp.list != null) {
                            loadFailedView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            // The second argument is true only for page 1.
                            adapter.setData(rsp.list, pageToLoad <= 1);
                            totalPages = rsp.totalPageCount;
                        }
                    }
                    // Only network responses advance paging or show the failure view, so a cached
                    // page 1 followed by a failed network call still ends on the failure view.
                    if (response.dataFrom == DataFrom.Net) {
                        if (pageToLoad > 0) {
                            listView.showDataLoadComplete();
                        }
                        nextPage = pageToLoad + 1;
                        // When the network is unavailable or there is no parsed body, the list is
                        // hidden, although nextPage has still been advanced.
                        if (response.resultCode == ResponseCode2.NETWORK_UNAVAILABLE || rsp == null) {
                            listView.setVisibility(View.GONE);
                            loadFailedView.setVisibility(View.VISIBLE);
                            ToastUtil.show(R.string.net_null);
                        }
                    }
                }
            }
        }, cachePolicy, hotMaterialListRequest);
    }
}
