/*
 * Serves one of two list screens, chosen by the constructor. The category constructor pages a
 * category's tracks through its CategoryRequest. The local constructor builds a loader for the
 * device's tracks, filtered by the display filter. In category mode, setCategoryRequest must come
 * before loadMusic, and pages arriving after detachView are ignored.
 */
package com.yy.bimodule.music.presenter;

import androidx.loader.app.LoaderManager;

import com.bi.basesdk.mvp.presenter.BasePresenter;
import com.yy.bimodule.music.filter.IDisplayFilter;
import com.yy.bimodule.music.loader.LocalMusicLoader;
import com.yy.bimodule.music.model.MusicItem;
import com.yy.bimodule.music.request.CategoryRequest;
import com.yy.bimodule.music.view.MusicListView;
import com.yy.bimodule.music.view.MusicListView2;

import java.util.List;

/**
 * The presenter of a chooser list: a category's tracks from the music store, a page at a time (MusicListView2),
 * or the device's music through the local loader (MusicListView).
 */
public class MusicListPresenter extends BasePresenter<Object> {
    private MusicListView2 listView;
    private CategoryRequest categoryRequest;

    private MusicListView localView;
    private LocalMusicLoader localLoader;

    public MusicListPresenter(MusicListView2 view) {
        this.listView = view;
    }

    public MusicListPresenter(MusicListView view, LoaderManager loaderManager, IDisplayFilter displayFilter) {
        this.localView = view;
        this.localLoader = new LocalMusicLoader(view.getAppContext(), loaderManager, displayFilter);
    }

    public void setCategoryRequest(CategoryRequest categoryRequest) {
        this.categoryRequest = categoryRequest;
    }

    /** The first page again (true) or the next one. */
    public void loadMusic(final boolean isRefresh) {
        if (isRefresh) {
            listView.dispatchSupportVisible(true);
        }
        categoryRequest.load(isRefresh, new LocalMusicLoader.LoadCallback<List<MusicItem>>() {
            @Override
            public void onMusicLoaded(List<MusicItem> datas) {
                // detachView sets listView to null, so a page arriving after the screen is gone is
                // dropped.
                if (listView == null) {
                    return;
                }
                // A null list means the request failed; the error view receives the refresh flag.
                if (datas == null) {
                    listView.showErrorView(isRefresh);
                    return;
                }
                // A page goes through three view calls in this order, and only then is load-more
                // closed if the request reports it reached the end. A failed page never closes
                // load-more.
                listView.onListLoaded(datas, true, isRefresh);
                listView.onListUpdated(datas, true, isRefresh);
                listView.onDataLoaded(isRefresh);
                if (categoryRequest.isEnd()) {
                    listView.onLoadMoreEnd();
                }
            }
        });
    }

    public void loadLocalMusic() {
        localView.showLoading();
        localLoader.loadMusic(new LocalMusicLoader.LoadCallback<List<MusicItem>>() {
            @Override
            public void onMusicLoaded(List<MusicItem> musicItems) {
                // The loader's list is used without a null check, so an empty list is how "no
                // tracks" arrives; it shows the empty view.
                if (musicItems.isEmpty()) {
                    localView.showEmpty();
                } else {
                    localView.showMusicList(musicItems);
                }
            }
        });
    }

    public void reloadLocalMusic() {
        localLoader.reload();
    }

    public void release() {
        // Only local mode has a loader to destroy; in category mode release does nothing.
        if (localLoader != null) {
            localLoader.destroy();
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        listView = null;
    }
}
