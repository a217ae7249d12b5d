/*
 * Shows the floating window's material list for a keyword, with paging by pull-up and with share
 * and preview handed to NewFloatWindowActivity. setKeyword stores a changed keyword and reloads
 * page 1 through retryLoad, which tries the cache first and falls back to the network when nothing
 * is cached. loadMaterials picks the cache policy from the load type, and its callback replaces or
 * appends rows, updates currentPage and totalPages, and sets the list footer. A reload button
 * appears when a network answer leaves the list empty.
 */
package com.duowan.bi.floatwindow;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.duowan.bi.R;
import com.duowan.bi.entity.FwMaterialItem;
import com.duowan.bi.entity.MaterialListDataRsp;
import com.duowan.bi.floatwindow.adapter.FloatWinMaterialAdapter;
import com.duowan.bi.floatwindow.view.FWMaterialPLAListView;
import com.duowan.bi.net.LoadType;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.MaterialListDataRequest;
import com.duowan.bi.view.ToastUtil;
import com.duowan.plalistview.XListView;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;

import java.io.File;

public class FloatWinMaterialFragment extends FloatWindowBaseFragment implements View.OnClickListener {
    private View reloadButton;
    /**
     * Null or empty until setKeyword gives a value; sharing is refused while it is empty.
     */
    private String keyword;
    private FWMaterialPLAListView listView;
    private FloatWinMaterialAdapter adapter;
    private int currentPage = 1;
    /**
     * Starts at 2 so load-more is possible before a response gives the real page count.
     */
    private int totalPages = 2;

    public static FloatWinMaterialFragment newInstance() {
        FloatWinMaterialFragment fragment = new FloatWinMaterialFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        reloadButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        listView.setAdapter(adapter = new FloatWinMaterialAdapter(getActivity()));
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Reads the keyword field when load-more fires, so it always pages the current
                // keyword.
                loadMaterials(LoadType.PULL_UP, FloatWinMaterialFragment.this.keyword, currentPage + 1);
            }
        });
        adapter.setShareListener(new FloatWinMaterialAdapter.OnFloatWinMaterialShareListener() {
            @Override
            public void share(FwMaterialItem fwMaterialItem, File imgFile, boolean isVideo) {
                // With no keyword, only a toast is shown and nothing is shared.
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtil.show("\u8bf7\u5148\u8f93\u5165\u540d\u5b57");
                } else {
                    if (getActivity() != null) {
                        ((NewFloatWindowActivity) getActivity()).shareMaterial(fwMaterialItem, imgFile);
                    }
                }
            }
        });
        adapter.setPreviewListener(new FloatWinMaterialAdapter.OnItemPreviewListener() {
            @Override
            public void imgPreview(View view, FwMaterialItem item, int index) {
                if (getActivity() != null) {
                    NewFloatWindowActivity newFloatWindowActivity = (NewFloatWindowActivity) getActivity();
                    newFloatWindowActivity.previewMaterial(item);
                }
            }

            @Override
            public void cancelPreview() {
                if (getActivity() != null) {
                    NewFloatWindowActivity newFloatWindowActivity = (NewFloatWindowActivity) getActivity();
                    newFloatWindowActivity.hidePreview();
                }
            }
        });
        // Without a keyword the first load uses the cache and then the network with the loading
        // bar. With a keyword it reads the cache only, and falls back to the network when the
        // cache is empty.
        if (TextUtils.isEmpty(keyword)) {
            loadMaterials(LoadType.FIRST_IN, keyword, 1);
        } else {
            loadMaterials(LoadType.CACHE_PRIORITY, keyword, 1);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == reloadButton) {
            showLoadingBar();
            // Reloads page 1 from the network, and a success clears the old rows.
            retryLoad(LoadType.PULL_DOWN);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View[] getPreviewViews() {
        return new View[]{listView};
    }

    @Override
    public void refreshContent() {

    }

    /**
     * Reloads only when the keyword actually changes. Empty to empty and equal strings do nothing,
     * while set to empty, empty to set or a different string stores it and reloads page 1.
     */
    public void setKeyword(final String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            if (TextUtils.isEmpty(this.keyword)) {
                return;
            } else {
                this.keyword = keyword;
                retryLoad(LoadType.CACHE_PRIORITY);
            }
        } else {
            if (TextUtils.isEmpty(this.keyword)) {
                this.keyword = keyword;
                retryLoad(LoadType.CACHE_PRIORITY);
            } else if (!keyword.equals(this.keyword)) {
                this.keyword = keyword;
                retryLoad(LoadType.CACHE_PRIORITY);
            }
        }
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.float_win_material_fragment, null);
        listView = (FWMaterialPLAListView) view.findViewById(R.id.search_material_list);
        reloadButton = view.findViewById(R.id.btn_reload);
        contentLayout = (RelativeLayout) view.findViewById(R.id.fw_list_layout);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading_pb);
        // Load-more stays off until a response shows that more pages exist.
        listView.setPullLoadEnable(false);
        return view;
    }

    private void retryLoad(LoadType loadType) {
        // reloadButton is only set in createView, so before the view exists the keyword is stored
        // but no request is made.
        if (reloadButton != null) {
            reloadButton.setVisibility(View.GONE);
            loadMaterials(loadType, keyword, 1);
        }
    }

    private void loadMaterials(final LoadType loadType, final String keyword, final int page) {
        if (loadType == LoadType.FIRST_IN) {
            showLoadingBar();
        }
        // FIRST_IN maps to CACHE_NET, CACHE_PRIORITY to ONLY_CACHE, and every other type to
        // ONLY_NET.
        CachePolicy cachePolicy = loadType == LoadType.FIRST_IN ? CachePolicy.CACHE_NET : (loadType == LoadType.CACHE_PRIORITY ?
                CachePolicy.ONLY_CACHE : CachePolicy.ONLY_NET);
        MaterialListDataRequest.load(keyword, page, cachePolicy, new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                if (getActivity() == null) {
                    return;
                }
                MaterialListDataRsp rsp = response.getResponse(MaterialListDataRequest.class);
                int code = response.resultCode;
                DataFrom dataFrom = response.dataFrom;
                if (dataFrom == DataFrom.Cache) {
                    // A cache hit always replaces the list, since cached results are only
                    // requested for page 1.
                    if (rsp != null && rsp.list != null) {
                        hideLoading();
                        currentPage = page;
                        totalPages = rsp.totalPageCount;
                        adapter.clear();
                        adapter.appendAll(rsp.list);
                    } else {
                        // nothing cached: fall back to the network
                        if (loadType == LoadType.CACHE_PRIORITY) {
                            loadMaterials(LoadType.PULL_DOWN, keyword, 1);
                        }
                    }
                } else if (dataFrom == DataFrom.Net) {
                    hideLoading();
                    // A network answer replaces the rows for FIRST_IN and PULL_DOWN, and appends
                    // them for PULL_UP.
                    if (code == ResponseCode2.SUCCESS) {
                        if (rsp != null && rsp.list != null) {
                            currentPage = page;
                            totalPages = rsp.totalPageCount;
                            if (loadType == LoadType.FIRST_IN || loadType == LoadType.PULL_DOWN) {
                                adapter.clear();
                            }
                            adapter.appendAll(rsp.list);
                        }
                    }
                    if (adapter.getCount() <= 0) {
                        reloadButton.setVisibility(View.VISIBLE);
                    }
                }

                // For example, page 1 with totalPageCount 3 turns load-more on and sets the normal
                // footer, while loading page 3 sets the end footer.
                if (page < totalPages && adapter.getCount() > 0) {
                    listView.setPullLoadEnable(true);
                }
                if (currentPage >= totalPages) {
                    listView.setFooterEndState();
                } else {
                    listView.setFooterNormalState();
                }
            }
        });
    }
}
