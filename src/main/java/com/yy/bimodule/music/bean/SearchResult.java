package com.yy.bimodule.music.bean;

import com.yy.bimodule.music.model.MusicItem;

import java.util.List;

/**
 * The tracks a search found.
 */
public class SearchResult {
    public List<MusicItem> musicList;
}
