package com.yy.framework.mvp;

import java.util.List;

/**
 * A view that shows a paged list of T: the presenter hands it pages and tells it the list state.
 */
public interface MvpBaseListView<T> extends MvpBaseView {

    void setNewData(List<T> data);

    void addData(List<T> data);

    List<T> getDataList();

    T getData(int position);

    void setEnableLoadMore(boolean enable);

    void loadMoreComplete();

    void loadMoreEnd(boolean gone);

    void loadMoreFail();

    void refreshComplete();

    void showEmptyView(boolean isRefresh);

    void showErrorView(boolean isRefresh);
}
