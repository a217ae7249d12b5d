package com.yy.bimodule.music.presenter;

import android.os.HandlerThread;

import com.bi.basesdk.mvp.presenter.BasePresenter;
import com.yy.bimodule.music.data.SearchDataSource;
import com.yy.bimodule.music.view.MusicSearchView;

import java.util.ArrayList;

/**
 * The search screen's presenter: searches a keyword through its data source, pages further, keeps the keywords
 * searched. Found tracks are prepared on one worker thread shared by the searches.
 */
public abstract class SearchPresenter extends BasePresenter<MusicSearchView> {
    private static HandlerThread workerThread;

    /** The screen; null once it is gone. */
    protected MusicSearchView view;

    public SearchPresenter(MusicSearchView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        super.detachView();
        view = null;
    }

    protected static synchronized HandlerThread getWorkerThread() {
        if (workerThread == null) {
            workerThread = new HandlerThread("music-search");
            workerThread.start();
        }
        return workerThread;
    }

    public abstract void setDataSource(SearchDataSource dataSource);

    public abstract void search(String keyword);

    public abstract void loadMore();

    public abstract ArrayList<String> getHistory();

    public abstract void clearHistory();
}
