package com.bi.minivideo.main.music.ui;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the music on the device: the store's music rows, played from their file, narrowed to
 * the names or singers that hold the filter text when one is set.
 */
public class LocalMusicAdapter extends MusicStoreInfoAdapter {
    private String filterText;

    public LocalMusicAdapter(Context context) {
        super(context);
    }

    public void setSearchKey(String searchKey) {
        filterText = searchKey;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    public void setData(List<MusicInfo2> musicList) {
        List<MusicInfo2> shown = new ArrayList<>();
        if (musicList != null) {
            for (MusicInfo2 music : musicList) {
                if (TextUtils.isEmpty(filterText)
                        || (music.name != null && music.name.contains(filterText))
                        || (music.singer != null && music.singer.contains(filterText))) {
                    shown.add(music);
                }
            }
        }
        updateMusicList(true, shown);
    }

    public void setMusicList(List<MusicInfo2> musicList) {
        setData(musicList);
    }

    public List<MusicInfo2> getData() {
        return getMusicList();
    }

    public MusicInfo2 getMusicInfo(int position) {
        return getMusic(position);
    }

    /**
     * A click on a row plays its file, or stops it when it plays.
     */
    public void handleItemClick(MusicInfo2 musicInfo) {
        togglePlay(musicInfo, false);
    }
}
