/*
 * Runs a keyword music search for a view and delivers the results by load type. A search or
 * loadMore call asks the data source for the current keyword. Failures are reported to the view
 * straight from the callback. A success is packed into a message for SearchMessageHandler on the
 * worker thread's looper, which calls onDataLoaded. That method posts dispatchData to the main
 * looper, where the list either replaces or extends the shown results. The keyword field is
 * shared, so loadMore asks again with the last keyword passed to search.
 */
package com.yy.bimodule.music.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yy.bimodule.music.R;
import com.yy.bimodule.music.model.MusicItem;
import com.yy.bimodule.music.bean.SearchResult;
import com.yy.bimodule.music.util.SearchHistoryStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>  歌曲搜索逻辑实现 </p>
 *
 */
public class SearchPresenterImpl extends SearchPresenter {

    /**
     * The what value that tags a successful result message; handleMessage acts only on this value
     * and ignores any other.
     */
    private static final int MSG_WHAT_SEARCH_FAILED = 1;
    private String keyword;
    private Context appContext;
    private long requestTime;
    private com.yy.bimodule.music.data.SearchDataSource dataSource;
    private Handler mainHandler;
    private SearchMessageHandler messageHandler;
    /**
     * The most recent dispatch posted to the main looper, kept so that a newer result or onDestroy
     * can remove it before it runs.
     */
    private Runnable pendingRunnable = null;

    public SearchPresenterImpl(Context context, com.yy.bimodule.music.view.MusicSearchView view) {
        super(view);
        appContext = context.getApplicationContext();
        // Results go to a handler on the worker thread's looper instead of being handled inside
        // the data source callback; the handler holds the presenter only weakly.
        messageHandler = new SearchMessageHandler(getWorkerThread().getLooper(), this);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops result messages still queued so none of them reaches the view after teardown.
        messageHandler.removeMessages(MSG_WHAT_SEARCH_FAILED);
        messageHandler = null;
        if (pendingRunnable != null) {
            mainHandler.removeCallbacks(pendingRunnable);
        }
        if (dataSource != null) {
            dataSource.release();
        }
    }

    @Override
    public void setDataSource(com.yy.bimodule.music.data.SearchDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void search(String keyword) {
        this.keyword = keyword;
        requestTime = 0;
        // Only a keyword with non-whitespace text is written to history; a null or blank keyword
        // is still searched.
        if (keyword != null && keyword.trim().length() > 0) {
            saveHistory(keyword);
        }
        loadData(LoadType.PULL_DOWN);
    }

    @Override
    public void loadMore() {
        loadData(LoadType.PULL_UP);
    }

    private void loadData(final LoadType loadType) {
        // Without a view or a data source nothing is requested and no dialog appears, so
        // setDataSource must be called before search.
        if (view == null || dataSource == null) return;

        // Only a first or refreshed list shows the loading dialog; a PULL_UP load shows none.
        if (loadType == LoadType.FIRST_IN || loadType == LoadType.PULL_DOWN)
            view.showLoadingDialog();

        dataSource.search(keyword,
                new com.yy.bimodule.music.net.callback.SearchResultCallback<SearchResult>() {

                    @Override
                    public boolean isCanceled() {
                        // Once the view is gone, the request reports itself as cancelled to the
                        // data source.
                        return view == null;
                    }

                    @Override
                    public void onError(int errorCode, String message, boolean usingCache) {
                        view.dismissLoading();
                        // A failed page load keeps the current list and only reports the failure;
                        // a failed first or refresh load shows a full network or load error state
                        // instead.
                        if (loadType == LoadType.PULL_UP) {
                            view.loadMoreFail();
                            // -20005: no network
                            if (errorCode == -20005) {
                                view.showToast(R.string.load_nor_net_null);
                            } else {
                                // Any other code shows a formatted message that includes the
                                // numeric code.
                                view.showMessage(appContext.
                                        getString(R.string.ms_load_failed_by, errorCode));
                            }
                        } else {
                            if (errorCode == -20005) {
                                view.showNetworkError();
                            } else {
                                view.showLoadError();
                            }
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String msg, boolean usingCache) {
                        view.dismissLoading();
                        // Only a failed PULL_UP is reported to the user, preferring the server
                        // message and falling back to the code text; for other load types onFail
                        // only dismisses the dialog.
                        if (loadType == LoadType.PULL_UP) {
                            view.loadMoreFail();
                            if (msg != null && msg.length() > 0) {
                                view.showMessage(msg);
                            } else {
                                view.showMessage(appContext.
                                        getString(R.string.ms_load_failed_by, errorCode));
                            }
                        }
                    }

                    @Override
                    public void onSuccess(int totalPage, SearchResult result, boolean usingCache) {

                        List<MusicItem> musicTracks;

                        // A null result or null list becomes an empty list, so the view is still
                        // refreshed and its loading state cleared.
                        if (result == null || result.musicList == null) {
                            musicTracks = new ArrayList<>();
                        } else {
                            musicTracks = result.musicList;
                        }

                        Message msg = new Message();
                        msg.what = MSG_WHAT_SEARCH_FAILED;
                        // The order list, cache flag, load type must match the unpacking in
                        // SearchMessageHandler.handleMessage, which also requires exactly three
                        // entries.
                        Object[] params = new Object[3];
                        params[0] = musicTracks;
                        params[1] = usingCache;
                        params[2] = loadType;

                        msg.obj = params;
                        messageHandler.sendMessage(msg);
                    }
                });
    }

    public void saveHistory(String keyWord) {
        // getHistory and clearHistory use the same "SearchHistory" key, so the three calls must
        // agree on it.
        SearchHistoryStore.add(appContext, "SearchHistory", keyWord);
    }

    @Override
    public ArrayList<String> getHistory() {
        return SearchHistoryStore.getAll(appContext, "SearchHistory");
    }

    @Override
    public void clearHistory() {
        SearchHistoryStore.clear(appContext, "SearchHistory");
    }

    /**
     * Runs on the worker looper: the list goes to refreshEntries there, then dispatchData is
     * scheduled on the main looper.
     */
    public void onDataLoaded(final List<MusicItem> list, final boolean cache, final LoadType loadType) {
        if (view != null) {
            view.refreshEntries(list);
        }
        if (null != mainHandler) {
            // An earlier dispatch that has not run yet is removed, so of two results arriving
            // close together only the later one reaches the view.
            if (null != pendingRunnable) {
                mainHandler.removeCallbacks(pendingRunnable);
            }
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    dispatchData(list, cache, loadType);
                }
            };
            mainHandler.post(pendingRunnable);
        }
    }

    private void dispatchData(List<MusicItem> list, boolean cache, LoadType loadType) {
        if (view == null) {
            return;
        }
        // FIRST_IN and PULL_DOWN replace the list and PULL_UP appends to it; the other load types
        // fall through both branches and change nothing.
        if (loadType == LoadType.FIRST_IN
                | loadType == LoadType.PULL_DOWN) {
            view.showResults(list);
            view.dismissLoading();
            // The store answers a search with all its tracks at once (no cursor): the list ends
            // with them.
            view.setLoadMoreEnd(true);
        } else if (loadType == LoadType.PULL_UP) {
            view.appendResults(list);
            view.loadMoreComplete();
            view.setLoadMoreEnd(true);
        }
    }

    /**
     * The load kind carried from a request to its result; it decides whether the dialog shows, how
     * errors are shown, and whether results replace or append.
     */
    public static enum LoadType {
        FIRST_IN,
        PULL_DOWN,
        PULL_UP,
        CACHE_PRIORITY,
        ONLY_CACHE
    }

    /**
     * Static with a weak reference, so a queued message does not keep a destroyed presenter
     * reachable.
     */
    private static class SearchMessageHandler extends Handler {
        private WeakReference<SearchPresenterImpl> presenterRef;

        public SearchMessageHandler(Looper looper, SearchPresenterImpl presenter) {
            super(looper);
            presenterRef = new WeakReference<SearchPresenterImpl>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) return;
            switch (msg.what) {
                case SearchPresenterImpl.MSG_WHAT_SEARCH_FAILED:
                    if (presenterRef.get() == null) {
                        return;
                    }
                    if (msg.obj instanceof Object[]) {
                        Object[] params = (Object[]) msg.obj;
                        // Anything other than a three-element array is dropped without a call to
                        // the presenter.
                        if (params.length == 3) {
                            ArrayList musicTracks = (ArrayList) params[0];
                            boolean usingCache = (Boolean) params[1];
                            SearchPresenterImpl.LoadType loadType = (SearchPresenterImpl.LoadType) params[2];

                            SearchPresenterImpl presenter = presenterRef.get();
                            if (presenter != null) {
                                presenter.onDataLoaded(musicTracks, usingCache, loadType);
                            }
                        }
                    }

                    break;

                default:
                    break;

            }
        }
    }
}
