package com.bi.minivideo.main.music.db;

import com.bi.minivideo.main.music.ui.MusicInfo2;
import com.bi.musicstore.music.MusicItem;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A piece of music the user uploaded, stored in ObjectBox.
 */
@Entity
public class UploadedMusic {
    @Id
    public long id;
    public String name;
    public String resourceUrl;
    public String musicFilePath;
    public String coverPath;
    /**
     * Milliseconds.
     */
    public long duration;

    /**
     * As the music store lists it: a local file of the user's.
     */
    public MusicItem toMusicItem() {
        MusicItem item = new MusicItem();
        item.id = id;
        item.name = name;
        item.musicUrl = resourceUrl;
        item.musicPath = musicFilePath;
        item.imgUrl = coverPath;
        item.musicDuration = duration;
        item.isLocalMusic = 1;
        return item;
    }

    /**
     * As the record page's music store lists it.
     */
    public MusicInfo2 toMusicInfo() {
        MusicInfo2 info = new MusicInfo2();
        info.id = id;
        info.name = name;
        info.musicUrl = resourceUrl;
        info.musicPath = musicFilePath;
        info.imgUrl = coverPath;
        info.musicDuration = (int) (duration / 1000);
        info.isUserRecord = true;
        return info;
    }
}
