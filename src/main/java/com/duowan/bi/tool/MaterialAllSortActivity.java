/*
 * Shows a pull-to-refresh list of material categories. initViews builds the list with a header
 * layout, a footer that reports load state, and the adapter. initData and each pull-down refresh
 * both reload the header and request the category list. bindListeners and initData use fields
 * assigned in initViews, so they need it to have run first. The request uses CACHE_NET, so its
 * callback can fire for cached data as well as network data; only network results raise error
 * toasts and end the refresh.
 */
package com.duowan.bi.tool;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.entity.ProGetMaterialAllSortListRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.GetMaterialAllSortListProto;
import com.duowan.bi.tool.view.MaterialAllSortHeaderLayout;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.duowan.biger.BiBaseListView;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class MaterialAllSortActivity extends BaseActivity implements View.OnClickListener {
    private BiPtrFrameLayout ptrFrameLayout;
    private BiBaseListView listView;
    private MaterialAllSortHeaderLayout headerLayout;

    private MaterialAllSortAdapter adapter;

    @Override
    public void bindListeners() {
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when the adapter exists, has not disabled refresh, and
                // the list content is scrolled to its top.
                return adapter != null && !adapter.isRefreshDisabled()
                        && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh reloads the header as well as the list, the same pair of calls
                // initData makes.
                headerLayout.loadData();
                loadSortList();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 初始化控件视图
     */
    @Override
    public boolean initViews() {
        setContentView(R.layout.material_all_sort_activity);
        ptrFrameLayout = (BiPtrFrameLayout) findViewById(R.id.ptr_frame_layout);
        listView = (BiBaseListView) findViewById(R.id.list_view);
        headerLayout = new MaterialAllSortHeaderLayout(this);
        listView.addHeaderView(headerLayout);
        BiListViewFooter footer = new BiListViewFooter(this);
        listView.addFooterView(footer);
        listView.setDataLoadDisplayer(footer);
        adapter = new MaterialAllSortAdapter(this);
        listView.setAdapter(adapter);
        return true;
    }

    /**
     * 初始化View数据
     */
    @Override
    public void initData() {
        setTitleText("所有分类");
        headerLayout.loadData();
        loadSortList();
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MaterialAllSortActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getPageId() {
        return 0;
    }

    /**
     * Sends one GetMaterialAllSortListProto request; the callback filters the result, hands it to
     * the adapter and updates the footer and refresh state.
     */
    private void loadSortList() {
        showLoading();
        GetMaterialAllSortListProto pro = new GetMaterialAllSortListProto();
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse protoResponse) {
                // Hides the loading indicator as soon as any response arrives, including a cached
                // one.
                dismissLoading();
                if (protoResponse == null) {
                    return;
                }
                ProGetMaterialAllSortListRsp list = protoResponse.getResponse(GetMaterialAllSortListProto.class);
                int responseCode = protoResponse.resultCode;

                // Any result code at or above SUCCESS counts as success.
                if (responseCode >= ResponseCode2.SUCCESS) {
                    if (list != null) {
                        // Walks backwards so a removal never shifts an index still to be visited:
                        // with 3 entries, removing index 1 leaves index 0 where it was. Entries
                        // whose inner list is null are kept.
                        int size = list.size();
                        // drop categories whose material list is present but empty
                        for (int position = size - 1; position >= 0; position--) {
                            if (list.get(position).list != null && list.get(position).list.size() <= 0) {
                                list.remove(position);
                            }
                        }
                        // The second argument is true only when the data came from the network
                        // rather than the cache.
                        adapter.setSortList(list, DataFrom.Net == protoResponse.dataFrom);
                        listView.showDataLoadComplete();
                    } else if (DataFrom.Net == protoResponse.dataFrom) {
                        ToastUtil.showText(R.string.no_data);
                        listView.showDataError("数据加载失败~");
                    }
                } else {
                    if (DataFrom.Net == protoResponse.dataFrom) {
                        // A network failure gets its own message; every other failing code falls
                        // through to the generic load failure.
                        if (responseCode == ResponseCode2.NETWORK_ERROR) {
                            ToastUtil.showError(R.string.net_null);
                            listView.showDataError("网络不给力~");
                        } else {
                            ToastUtil.showText(R.string.no_data);
                            listView.showDataError("数据加载失败~");
                        }
                    }
                }
                // Only a network answer ends the pull-to-refresh animation, so a cached result
                // leaves it running until the network result arrives.
                if (DataFrom.Net == protoResponse.dataFrom) {
                    dismissLoading();
                    ptrFrameLayout.refreshComplete();
                }
            }
        }, CachePolicy.CACHE_NET, pro);
    }

}
