package com.yy.bimodule.music.adapter;

import android.text.TextUtils;

import com.yy.bimodule.music.MusicManager;
import com.yy.bimodule.music.model.MusicItem;

/**
 * Matching of the chooser's tracks.
 */
public class MusicEntryUtils {

    /** Whether path (a remote url or a track's file) is the item's track: its url, its file or its download. */
    public static boolean isSameMusic(String path, MusicItem item) {
        if (TextUtils.isEmpty(path) || item == null) {
            return false;
        }
        return path.equals(item.getMusicUrl()) || path.equals(item.getLocalPath())
                || (!TextUtils.isEmpty(item.getMusicUrl()) && path.equals(MusicManager.getMusicFilePath(item.getMusicUrl())));
    }
}
