package com.yy.bimodule.music.view;

import android.content.Context;

import com.yy.bimodule.music.model.MusicItem;

import java.util.List;

/**
 * The list of the device's music as its presenter fills it.
 */
public interface MusicListView {

    Context getAppContext();

    void showLoading();

    void showEmpty();

    void showMusicList(List<MusicItem> musicItems);
}
