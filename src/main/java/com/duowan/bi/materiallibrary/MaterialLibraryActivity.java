/*
 * Material library screen with a category list on the left and a two-column staggered grid of
 * items on the right. It fetches categories first, selects the first one, and pages that
 * category's items using pull-to-refresh and load-more. nextPage, totalPages, totalCount and
 * currentCategory form shared paging state that category clicks, loads, preview results and
 * getMorePreviewData all read or change. loadedCategories decides whether page 1 of a category
 * comes from the network or straight from cache. A preview result either passes a crop result back
 * to this screen's caller or restores the grid's list and paging position.
 */
package com.duowan.bi.materiallibrary;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bi.baseui.utils.ToastHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.BaseActivityWrapper;
import com.duowan.bi.R;
import com.duowan.bi.entity.TuKuCateListRsp;
import com.duowan.bi.entity.TuKuDetailRsp;
import com.duowan.bi.entity.MorePreviewData;
import com.duowan.bi.materiallibrary.request.MaterialCateListRequest;
import com.duowan.bi.materiallibrary.request.MaterialListRequest;
import com.duowan.bi.view.GridItemDecoration;
import com.duowan.bi.view.MultiStatusView;
import com.duowan.bi.view.DensityUtil2;
import com.yy.framework.basic.BaseActivity;
import com.yy.network.http.HttpMaster;
import com.yy.network.http.callback.ProtocolCallback;
import com.yy.network.http.respon.ApiError;
import com.yy.network.util.CachePolicy;
import com.yy.network.util.DataFrom;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.athena.klog.api.KLog;

@Route(path = "/app/materiallibrary")
public class MaterialLibraryActivity extends BaseActivityWrapper implements
        MaterialLibListAdapter.IItemClickLoadMoreData, View.OnClickListener {

    /**
     * Passed to the grid adapter when it is built. initData re-reads it from the intent, so the
     * intent value is the one used.
     */
    @Autowired(name = "ext_image_progress")
    public String imageProgress;
    /**
     * 左边listview
     */
    private ListView categoryListView;
    private CategoryAdapter categoryAdapter;
    /**
     * -1 highlights no row until categories arrive; requestCategories then sets it to 0 and clicks
     * set it to the tapped row.
     */
    private int selectedCategoryIndex = -1; // 选中的模版分类

    private PtrClassicFrameLayout refreshLayout;

    private RecyclerView recyclerView;
    private MaterialLibListAdapter contentAdapter;
    /** 状态层统一控件 */
    private MultiStatusView statusView;

    private int nextPage = 1;
    /**
     * Each successful response overwrites this with the server's page count. loadPage ends
     * load-more without a request once the asked-for page exceeds it.
     */
    private int totalPages = 2; // 为实现首次有数据，设置默认值大于nextPage
    private int totalCount = 0; // 模板总条数
    private String currentCategory; // 当前模板类别
    private ArrayList<String> categories = new ArrayList<>();
    /**
     * A category maps to true once any of its pages has come from the network. After that, a
     * first-page load reads only the cache, and pull-to-refresh resets the entry to false to force
     * the network again.
     */
    private HashMap<String, Boolean> loadedCategories = new HashMap<>(); // 下拉缓存

    @Override
    public MorePreviewData getMorePreviewData() {
        MorePreviewData morePreviewData = new MorePreviewData();
        morePreviewData.category = currentCategory;
        morePreviewData.nextPage = nextPage;
        morePreviewData.totalPageCount = totalPages;
        morePreviewData.totalCount = totalCount;
        return morePreviewData;
    }

    @Override
    public void initData() {
        requestCategories();
        categoryAdapter = new CategoryAdapter();
        categoryListView.setAdapter(categoryAdapter);
        imageProgress = getIntent().getStringExtra("ext_image_progress");
        contentAdapter = new MaterialLibListAdapter(this, imageProgress);
        // Gives a 4 dp spacing between cells with no spacing drawn at the outer edges.
        RecyclerView.ItemDecoration itemDecoration = new GridItemDecoration(DensityUtil2.dip2px(4), 0);
        ((GridItemDecoration) itemDecoration).setDrawEdge(false);
        recyclerView.addItemDecoration(itemDecoration);
        StaggeredGridLayoutManager staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredLayoutManager);

        // 异常状态层
        statusView = (MultiStatusView) getLayoutInflater().inflate(R.layout.multi_status_view, null);
        contentAdapter.setEmptyView(statusView);
        recyclerView.setAdapter(contentAdapter);
        contentAdapter.setClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        if (requestCode == 0) {
            String imageProgress = data.getStringExtra("ext_image_progress");
            if ("ext_image_crop".equals(imageProgress)) {
                setResult(RESULT_OK, data);
                finish();
            } else {
                contentAdapter.setNewData((ArrayList) data.getSerializableExtra("unitdatalist"));
                // A missing currpage gives 0. loadPage treats any page of 1 or less as a first
                // page, so the next load-more would replace the list instead of appending to it.
                nextPage = data.getIntExtra("currpage", 0);
                int index = data.getIntExtra("index", 0);
                recyclerView.scrollToPosition(index);
            }
        }
    }

    @Override
    public void initViews() {

        categoryListView.setOnItemClickListener(new CategoryClickListener());

        refreshLayout.setPtrHandler(new PtrHandler() { // 下拉
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
                        header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                hideLoading();
                // Marking the category unloaded makes page 1 use CACHE_NET instead of ONLY_CACHE.
                // Passing true skips the loading status layer and still completes the refresh when
                // no page is left to load.
                loadedCategories.put(currentCategory, false);
                nextPage = 1;
                loadPage(nextPage, currentCategory, true);
            }
        });

        contentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                hideLoading();
                // nextPage was advanced by the last network response, or set to 2 when page 1 was
                // served from cache.
                loadPage(nextPage, currentCategory, false);
            }
        }, recyclerView);

        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status 2 is what loadPage sets when a first-page load fails. A tap in that state
                // or in state 0 restarts from the category request.
                if (statusView.getStatus() == 2 || statusView.getStatus() == 0) {
                    statusView.setVisibility(View.GONE);
                    requestCategories();
                }
            }
        });
    }

    private boolean isCategoryLoaded(String category) {
        // A category with no entry counts as not loaded.
        return loadedCategories.get(category) != null && loadedCategories.get(category);
    }

    @Override
    public void initBundleData(Bundle bundle) {
        setActionBarTitle(R.string.material_lib);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame_layout);
        categoryListView = (ListView) findViewById(R.id.lv_material_category);
        recyclerView = (RecyclerView) findViewById(R.id.blv_content);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.material_library_activity;
    }

    @Override
    public void onClick(View view) {

    }

    // 左边列表item点击
    private class CategoryClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Resets paging for the new category. totalPages goes back to 2 so the previous
            // category's total cannot block page 1; for example, a previous total of 0 would make
            // 1 > 0 end the load at once.
            selectedCategoryIndex = position;
            nextPage = 1;
            totalPages = 2;
            totalCount = 0;
            currentCategory = categories.get(position);
            // The request uses the cache alone when this category already loaded from the network
            // earlier.
            loadPage(nextPage, currentCategory, false);
            categoryAdapter.notifyDataSetChanged();

            recyclerView.scrollToPosition(0);
        }
    }

    private void requestCategories() {
        MaterialCateListRequest request = new MaterialCateListRequest();
        // Cached results are appended to the category list, while a network result clears it
        // first. A cache hit followed by a network hit therefore leaves only the network list.
        HttpMaster.INSTANCE.request(request, CachePolicy.CACHE_NET,
                new ProtocolCallback<TuKuCateListRsp>() {
                    @Override
                    public void onSuccess(DataFrom from, TuKuCateListRsp data) {
                        if (!isDestroyed()) {
                            selectedCategoryIndex = 0;
                            // The list must not be empty, since get(0) is called without a check.
                            // The first category becomes the selected and current one.
                            currentCategory = data.list.get(0);
                            // Resets every category to unloaded, so each first page is fetched
                            // with CACHE_NET.
                            markCategoriesUnloaded(data.list);
                            nextPage = 1;
                            loadPage(nextPage, currentCategory, false);
                            categoryAdapter.setCategories(data.list, from == DataFrom.Net);
                            setCategoryListVisible(true);
                        }
                    }

                    @Override
                    public void onFail(DataFrom from, ApiError apiError) {
                        setCategoryListVisible(false);
                        int errorCode = apiError.code;
                        // This code gets a no-network toast; other errors are only logged, and the
                        // category list is hidden in both cases.
                        if (errorCode == -10001) {
                            ToastHelper.showToast(R.string.str_null_network);
                        } else {
                            KLog.error(BaseActivity.TAG, "getCategoryListData error:" + apiError.toString());
                        }
                    }
                });
    }

    public class CategoryAdapter extends BaseAdapter {
        public void setCategories(List<String> categories, boolean override) {
            // A null list is treated as empty, so an override with null just clears the
            // categories.
            if (categories == null) {
                categories = new ArrayList<>();
            }
            if (override) {
                MaterialLibraryActivity.this.categories.clear();
            }
            MaterialLibraryActivity.this.categories.addAll(categories);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public String getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CategoryViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(MaterialLibraryActivity.this, R.layout.material_category_listview_item, null);
                holder = new CategoryViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_item);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }

            // The selected row gets larger text and the highlight colours; other rows revert to
            // the normal style, because views are recycled.
            if (selectedCategoryIndex == position) {
                holder.textView.setTextSize(15);
                holder.textView.setTextColor(getResources().getColor(R.color.text_category_click_color));
                // 选中的分类
                holder.textView.setBackgroundResource(R.color.bg_category_click_color);
            } else {
                holder.textView.setTextSize(13);
                holder.textView.setTextColor(getResources().getColor(R.color.text_category_normal_color));
                holder.textView.setBackgroundResource(R.drawable.material_category_listview_item_bg_selector);
            }
            holder.textView.setText(categories.get(position));
            return convertView;
        }

    }

    /**
     * 模版分类item的ViewHolder
     */
    static class CategoryViewHolder {
        TextView textView;
    }

    private void setCategoryListVisible(boolean visible) {
        categoryListView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void markCategoriesUnloaded(List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            loadedCategories.put(list.get(i), false);
        }
    }

    /**
     * Loads one page of a category and either replaces the grid (page 1 or less) or appends to it.
     * An empty category is ignored.
     */
    private void loadPage(int page, String category, boolean isResetLoadMore) {
        if (TextUtils.isEmpty(category)) {
            return;
        }
        // Example: with totalPages 3 and nextPage 4, load-more is marked ended and no request is
        // sent. A pending pull-to-refresh is also closed.
        if (page > totalPages) {
            contentAdapter.loadMoreEnd();
            if (isResetLoadMore) {
                refreshLayout.refreshComplete();
            }
            return;
        }
        boolean isLoadMore = page > 1;

        // The loading status layer is shown only for a fresh first-page load that is not a
        // pull-to-refresh.
        if (!isLoadMore && !isResetLoadMore) {
            statusView.setStatus(1);
        }
        MaterialListRequest request = new MaterialListRequest(page, category);

        // Page 1 uses cache then network, and later pages use only the network. For a category
        // already loaded from the network, page 1 uses only the cache, and nextPage jumps to 2
        // here because cache responses never advance it.
        CachePolicy policy = (page <= 1) ? CachePolicy.CACHE_NET : CachePolicy.ONLY_NET;
        if (page <= 1 && isCategoryLoaded(category)) {
            policy = CachePolicy.ONLY_CACHE;
            nextPage = 2; // 如果用缓存则直接请求第2页（第1页肯定已经取过）
        }
        boolean isFirstPage = page <= 1;
        if (isFirstPage) {
            showLoading();
        }
        HttpMaster.INSTANCE.request(request, policy, new ProtocolCallback<TuKuDetailRsp>() {
            @Override
            public void onSuccess(DataFrom from, TuKuDetailRsp rsp) {
                // A response for a category the user has since left does not touch the grid or
                // counters. If it came from the network, it still marks that category loaded and
                // completes the refresh or load-more indicator.
                if (!isDestroyed() && category.equals(currentCategory)) {
                    totalPages = rsp.totalPageCount;
                    totalCount = rsp.totalCount;

                    if (!isLoadMore) {
                        contentAdapter.setNewData(rsp.list);
                    } else {
                        contentAdapter.addData(rsp.list);
                    }
                }

                // Only network responses advance nextPage and finish the refresh or load-more
                // indicators.
                if (from == DataFrom.Net) {
                    if (category.equals(currentCategory)) {
                        nextPage = page + 1;
                    }
                    loadedCategories.put(category, true);

                    if (page <= 1) {
                        refreshLayout.refreshComplete();
                    } else {
                        contentAdapter.loadMoreComplete();
                    }
                }

                // On the CACHE_NET path for an unloaded category, a cached result leaves the
                // loading indicator up until the network result arrives. On the cache-only path,
                // the category is already loaded, so the indicator is hidden.
                if (isFirstPage && (from == DataFrom.Net || isCategoryLoaded(category))) {
                    hideLoading();
                }
            }

            @Override
            public void onFail(DataFrom dataFrom, ApiError error) {
                // A failed first page also sets status 2, which the status view's click handler
                // treats as retryable.
                if (isFirstPage) {
                    hideLoading();
                }
                if (isLoadMore) {
                    contentAdapter.loadMoreFail();
                } else {
                    refreshLayout.refreshComplete();
                    statusView.setStatus(2);
                }

                int errorCode = error.code;
                if (errorCode == -10001) {
                    ToastHelper.showToast(R.string.str_null_network);
                } else {
                    ToastHelper.showToast(R.string.load_data_failed_with_reason, errorCode, error.msg);
                }
            }
        });
    }

}
