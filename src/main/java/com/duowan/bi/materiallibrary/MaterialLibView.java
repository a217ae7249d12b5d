/*
 * Extends the base list view for TuKuDetail items with status, error toast, network-error view and
 * header-tag calls.
 */
package com.duowan.bi.materiallibrary;

import com.duowan.bi.materiallibrary.bean.TuKuDetail;
import com.yy.framework.mvp.MvpBaseListView;

import java.util.List;

public interface MaterialLibView extends MvpBaseListView<TuKuDetail> {
    void setMultiStatus(int status);

    void showErrorToast(String message);

    public void showNetErrorView();

    void setFlowLayoutHeaderData(List<String> data);
}
