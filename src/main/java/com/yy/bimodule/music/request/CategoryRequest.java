package com.yy.bimodule.music.request;

import android.os.Handler;
import android.os.Looper;

import com.bi.musicstore.music.MusicListData;
import com.bi.musicstore.music.MusicResult;
import com.bi.musicstore.music.MusicServiceImpl;
import com.yy.bimodule.music.loader.LocalMusicLoader;
import com.yy.bimodule.music.model.MusicItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The pages of one music store category (WUP commui getMusicList): the first page, then each next one from the
 * cursor the last page gave, until the store says there are no more. A page is asked off the main thread and
 * answered on it; null when it could not be had.
 */
public class CategoryRequest {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private final int categoryId;
    private long nextCursor;
    private boolean end;

    public CategoryRequest(int categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isEnd() {
        return end;
    }

    public void load(final boolean isRefresh, final LocalMusicLoader.LoadCallback<List<MusicItem>> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Long cursor = isRefresh ? null : nextCursor;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final MusicResult<MusicListData> result = new MusicServiceImpl().fetchMusicList(categoryId, cursor);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        MusicListData data = result.getData();
                        if (result.getCode() < 0 || data == null) {
                            callback.onMusicLoaded(null);
                            return;
                        }
                        nextCursor = data.getNextCursor();
                        end = data.isEnd();
                        List<MusicItem> items = new ArrayList<>();
                        if (data.getDataList() != null) {
                            for (com.bi.musicstore.music.MusicItem music : data.getDataList()) {
                                items.add(MusicItem.of(music, categoryId));
                            }
                        }
                        callback.onMusicLoaded(items);
                    }
                });
            }
        });
    }
}
