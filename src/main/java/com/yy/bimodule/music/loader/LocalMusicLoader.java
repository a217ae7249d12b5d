/*
 * Queries the device's audio media store through a LoaderManager cursor loader and turns each row
 * flagged as music with a non-empty file path into a MusicItem, which the IDisplayFilter, if set,
 * may drop. loadMusic stores the callback and starts loader 1, reload restarts it and destroy
 * removes it; all three use the same id so they act on one query. Each finished load rebuilds the
 * shared list from scratch and passes it to the callback.
 */
package com.yy.bimodule.music.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;

import com.yy.bimodule.music.model.MusicItem;
import com.yy.bimodule.music.util.Md5Utils;
import com.yy.bimodule.music.filter.IDisplayFilter;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicLoader {

    /**
     * Column order does not matter, since values are read by column name.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,

            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.IS_MUSIC,
    };

    public interface LoadCallback<T> {

        void onMusicLoaded(T o);
    }

    private Context context;
    private LoaderManager loaderManager;
    private LoadCallback<List<MusicItem>> listener;
    private final IDisplayFilter filter;
    /**
     * One list reused across loads: it is cleared and refilled on each finish, and the callback
     * receives this same object every time.
     */
    private final ArrayList<MusicItem> musicList = new ArrayList<>();
    private MusicLoaderCallback loaderCallback;

    public LocalMusicLoader(Context context, LoaderManager loaderManager, IDisplayFilter filter) {
        this.context = context.getApplicationContext();
        this.loaderManager = loaderManager;
        this.filter = filter;
        loaderCallback = new MusicLoaderCallback();
    }

    @MainThread
    public void loadMusic(LoadCallback<List<MusicItem>> callback) {
        listener = callback;
        // initLoader reuses a live loader with id 1, so a repeated call may deliver the last
        // result instead of querying again; reload forces a new query.
        loaderManager.initLoader(1, null, loaderCallback);
    }

    @MainThread
    public void reload() {
        if (loaderManager != null) {
            loaderManager.restartLoader(1, null, loaderCallback);
        }
    }

    @MainThread
    public void destroy() {
        if (loaderManager != null) {
            loaderManager.destroyLoader(1);
        }
    }


    class MusicLoaderCallback implements LoaderManager.LoaderCallbacks {

        Cursor cursor;
        @Override
        @NonNull
        public Loader<Cursor> onCreateLoader(int i, @Nullable Bundle bundle) {

            // No selection, so every external audio row is read, sorted by title descending.
            CursorLoader cursorLoader = new CursorLoader(context,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, MediaStore.Audio.Media.TITLE + " desc");

            return cursorLoader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader loader, Object o) {
            buildMusicList(loader, (Cursor) o);
        }

        public void buildMusicList(@NonNull Loader<Cursor> loader, Cursor data) {
            cursor = data;
            musicList.clear();
            if (data != null) {
                // Rewinds first because a loader can deliver the same cursor again after it was
                // already read.
                data.moveToPosition(-1);
            }
            while (data != null && data.moveToNext()) {
                long duration = data.getLong(data.getColumnIndex(MediaStore.Audio.Media.DURATION));

                // cursor and data are the same object here; any IS_MUSIC value above zero counts
                // as music.
                boolean isMusic = (cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) > 0);

                if (isMusic && !TextUtils.isEmpty(data.getString(data.getColumnIndex(MediaStore.Audio.Media.DATA)))) {
                    MusicItem member = new MusicItem();
                    member.setName(data.getString(data.getColumnIndex(MediaStore.Audio.Media.TITLE)));//标题
                    member.setSinger(data.getString(data.getColumnIndex(MediaStore.Audio.Media.ARTIST)));//艺术家
                    member.setPicUrl(null);
                    member.setMusicUrl(data.getString(data.getColumnIndex(MediaStore.Audio.Media.DATA)));
                    // Media store durations are in milliseconds; e.g. 215480 becomes 215 seconds,
                    // the integer division dropping the remainder.
                    member.setDuration((int) duration / 1000);//持续时间
                    member.setSize((int) data.getLong(data.getColumnIndex(MediaStore.Audio.Media.SIZE)));//文件大小
                    member.setCateId(-999);
                    // The hash is taken over the file path, not the file contents, so it
                    // identifies the item by its location.
                    member.setMd5(Md5Utils.md5(
                            data.getString(data.getColumnIndex(MediaStore.Audio.Media.DATA))));//md5
                    member.setState(2);//状态
                    member.setProgress(0);//进度
                    member.setLocalPath(data.getString(data.getColumnIndex(MediaStore.Audio.Media.DATA)));//本地路径

                    // The filter sees the fully built item, so a duration filter compares whole
                    // seconds.
                    if (filter == null || filter.isDisplay(member)) {
                        musicList.add(member);
                    }
                }
            }
            if (listener != null) {
                listener.onMusicLoaded(musicList);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {
            // The cursor of the last finished load is closed when the loader is reset.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

}
