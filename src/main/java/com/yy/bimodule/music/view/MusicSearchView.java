package com.yy.bimodule.music.view;

import com.yy.bimodule.music.model.MusicItem;

import java.util.List;

/**
 * The search screen as its presenter drives it.
 */
public interface MusicSearchView {

    void showLoadingDialog();

    void dismissLoading();

    void showLoadError();

    void showNetworkError();

    void showToast(CharSequence msg);

    void showToast(int resId);

    void showMessage(String s);

    /** Brings the found tracks' states up to date (called off the main thread, before they are shown). */
    void refreshEntries(List<MusicItem> entries);

    void showResults(List<MusicItem> list);

    void appendResults(List<MusicItem> list);

    void setLoadMoreEnd(boolean enable);

    void loadMoreComplete();

    void loadMoreFail();
}
