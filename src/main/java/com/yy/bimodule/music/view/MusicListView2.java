package com.yy.bimodule.music.view;

import com.yy.bimodule.music.model.MusicItem;

import java.util.List;

/**
 * A category's track list as its presenter fills it, a page at a time.
 */
public interface MusicListView2 {

    /** A first page is being loaded (true). */
    void dispatchSupportVisible(boolean isVisibleToUser);

    void onDataLoaded(boolean isRefresh);

    void onLoadMoreEnd();

    void showToast(String text, boolean isLong);

    void showToastRes(int resId, boolean isLong);

    void showErrorView(boolean isRefresh);

    /** A page has arrived: its items' states are brought up to date before they are shown. */
    void onListLoaded(List<MusicItem> datas, boolean success, boolean isRefresh);

    void onListUpdated(List<MusicItem> datas, boolean success, boolean isRefresh);

    void updateItem(MusicItem item);
}
