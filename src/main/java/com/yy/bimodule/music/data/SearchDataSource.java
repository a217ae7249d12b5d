/*
 * Runs a music store keyword search on a single background thread and delivers the outcome through
 * the caller's callback on the main looper. The reply is dropped if the callback reports itself
 * cancelled by the time it reaches the main thread. A negative code or missing data is reported as
 * an error; otherwise the store's tracks become chooser items with category 0 and are passed on as
 * one page. After release, the executor rejects further searches.
 */
package com.yy.bimodule.music.data;

import android.os.Handler;
import android.os.Looper;

import com.bi.musicstore.music.MusicListData;
import com.bi.musicstore.music.MusicResult;
import com.bi.musicstore.music.MusicServiceImpl;
import com.yy.bimodule.music.bean.SearchResult;
import com.yy.bimodule.music.model.MusicItem;
import com.yy.bimodule.music.net.callback.SearchResultCallback;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Music search in the music store (WUP commui searchMusic: the tracks whose name or singer has the keyword, all in
 * one answer), asked off the main thread and answered on it.
 */
public class SearchDataSource {
    /**
     * One thread, so searches run one at a time in the order they were asked.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public void search(final String keyword, final SearchResultCallback<SearchResult> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final MusicResult<MusicListData> answer = new MusicServiceImpl().searchMusic(keyword, null);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback.isCanceled()) {
                            return;
                        }
                        MusicListData data = answer.getData();
                        if (answer.getCode() < 0 || data == null) {
                            callback.onError(answer.getCode(), answer.getMsg(), false);
                            return;
                        }
                        SearchResult result = new SearchResult();
                        result.musicList = new ArrayList<>();
                        if (data.getDataList() != null) {
                            for (com.bi.musicstore.music.MusicItem music : data.getDataList()) {
                                result.musicList.add(MusicItem.of(music, 0));
                            }
                        }
                        // The total page count is always 1 and usingCache always false, because
                        // the whole result arrives in one answer.
                        callback.onSuccess(1, result, false);
                    }
                });
            }
        });
    }

    public void release() {
        executor.shutdownNow();
    }
}
