/*
 * Fetches the music store's category menu on a shared cached thread pool and posts the answer to
 * the main looper. The callback receives the list, or null when the store reports a negative code.
 */
package com.yy.bimodule.music.model;

import android.os.Handler;
import android.os.Looper;

import com.bi.musicstore.music.MusicCategory;
import com.bi.musicstore.music.MusicResult;
import com.bi.musicstore.music.MusicServiceImpl;
import com.yy.bimodule.music.loader.LocalMusicLoader;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The music store's categories (WUP commui getMusicMenu), asked off the main thread and answered on it; null when
 * they could not be had.
 */
public class MusicListModel {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public void loadCategories(final LocalMusicLoader.LoadCallback<List<MusicCategory>> callback) {
        // The handler is bound to the main looper explicitly, so the callback runs on the main
        // thread whichever thread calls loadCategories.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final MusicResult<List<MusicCategory>> result = new MusicServiceImpl().fetchCategory();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMusicLoaded(result.getCode() >= 0 ? result.getData() : null);
                    }
                });
            }
        });
    }
}
