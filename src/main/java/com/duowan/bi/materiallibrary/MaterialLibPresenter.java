/*
 * Loads one material library category page by page into a MaterialLibView. requestPage checks the
 * paging limits, picks a cache policy, and sends a request whose callback updates the totals and
 * the view. Replies are ignored once the view is gone or the category has changed. Only replies
 * from the network advance nextPage and end the refresh or load-more state. toPreviewData copies
 * the current paging state out for the preview screen.
 */
package com.duowan.bi.materiallibrary;

import com.duowan.bi.entity.MorePreviewData;
import com.duowan.bi.entity.TuKuDetailRsp;
import com.duowan.bi.materiallibrary.request.MaterialListRequest;
import com.yy.framework.mvp.MvpPresenter;
import com.yy.network.LoadType;
import com.yy.network.http.HttpMaster;
import com.yy.network.http.callback.ProtocolCallback;
import com.yy.network.http.respon.ApiError;
import com.yy.network.util.CachePolicy;
import com.yy.network.util.DataFrom;

/**
 * Loads the pictures of one material library category page by page into the list view. Page 1
 * replaces the list (first from the cache, then from the network); later pages are appended.
 */
public class MaterialLibPresenter extends MvpPresenter<MaterialLibView> {
    private String category;
    /**
     * The page a load-more should ask for next; it is set to the answered page plus one after each
     * network reply.
     */
    private int nextPage = 1;
    private int totalCount;
    /**
     * Zero until the first reply arrives, so until then any request for page 2 or beyond ends at
     * once.
     */
    private int totalPageCount;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getNextPage() {
        return nextPage;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    /**
     * The paging state the preview screen needs to go on loading this category.
     */
    public MorePreviewData toPreviewData() {
        MorePreviewData data = new MorePreviewData();
        data.category = category;
        data.nextPage = nextPage;
        data.totalCount = totalCount;
        data.totalPageCount = totalPageCount;
        return data;
    }

    public void requestPage(final LoadType loadType, final int page, final String cate) {
        if (getView() == null) {
            return;
        }
        // Past the last page load-more simply ends.
        if (page > 1 && page > totalPageCount) {
            getView().loadMoreEnd(false);
            return;
        }
        if (loadType == LoadType.FIRST_IN) {
            // Only the first entry switches the view to status 1; pull-down and load-more keep the
            // current screen.
            getView().setMultiStatus(1);
        }
        // Page 1 uses CACHE_NET, so a cached answer can arrive before the network one, and each of
        // them replaces the list.
        CachePolicy policy = page <= 1 ? CachePolicy.CACHE_NET : CachePolicy.ONLY_NET;
        HttpMaster.INSTANCE.request(new MaterialListRequest(page, cate), policy, new ProtocolCallback<TuKuDetailRsp>() {
            @Override
            public void onSuccess(DataFrom from, TuKuDetailRsp data) {
                MaterialLibView view = getView();
                // A reply for a category no longer shown is dropped.
                if (view == null || cate == null || !cate.equals(category) || data == null) {
                    return;
                }
                totalCount = data.totalCount;
                totalPageCount = data.totalPageCount;
                if (page <= 1) {
                    view.setNewData(data.list);
                } else {
                    view.addData(data.list);
                }
                // Only network answers move the paging on.
                if (from == DataFrom.Net) {
                    // For example, with a total of 3 pages, page 1 from the network sets nextPage
                    // to 2, and load-more completes; page 3 sets it to 4, which is past 3, so
                    // load-more ends.
                    nextPage = page + 1;
                    if (page <= 1) {
                        view.refreshComplete();
                        if (data.list == null || data.list.isEmpty()) {
                            // An empty first page from the network shows the empty view, marked as
                            // a pull-down or not.
                            view.showEmptyView(loadType == LoadType.PULL_DOWN);
                        }
                    }
                    if (nextPage > totalPageCount) {
                        view.loadMoreEnd(false);
                    } else {
                        view.loadMoreComplete();
                    }
                }
            }

            @Override
            public void onFail(DataFrom from, ApiError error) {
                MaterialLibView view = getView();
                if (view == null || cate == null || !cate.equals(category)) {
                    return;
                }
                // A failed later page keeps the list that is already shown, marks load-more as
                // failed and shows the error message.
                if (page > 1) {
                    view.loadMoreFail();
                    view.showErrorToast(error.msg);
                    return;
                }
                // A failed first page stops the refresh, then shows the no-network view or the
                // general error view.
                view.refreshComplete();
                // -10001: no network
                if (error.code == -10001) {
                    view.showNetErrorView();
                } else {
                    view.showErrorView(loadType == LoadType.PULL_DOWN);
                }
            }
        });
    }
}
