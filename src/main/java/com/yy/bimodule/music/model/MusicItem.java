/*
 * Holds one chooser track: the descriptive fields copied from the music store by of, plus download
 * and playback state that the download manager and list adapter update in place. It travels
 * between screens as a Parcelable, written and read field by field in one fixed order. Identity is
 * the music url alone, so a list finds an item again with indexOf even after its state or progress
 * has changed.
 */
package com.yy.bimodule.music.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A track of the music chooser: from a category or a search of the music store, or a file of the device.
 * state is its download state (0 not downloaded, 1 downloading, 2 downloaded, 3 failed, 4 downloaded and in use),
 * musicState its play state (0 paused, 1 playing, 2 preparing). Two items are the same track when their urls are.
 */
public class MusicItem implements Parcelable {
    private String name;
    private String singer;
    private String picUrl;
    private String musicUrl;
    private int duration;
    private int size;
    private int cateId;
    private String md5;
    /**
     * Download state, with codes as in the class comment. The list adapter switches between 2 and
     * 4 when a track is applied or unapplied.
     */
    private int state;
    /**
     * Reset to 0 when a download starts, updated by the progress poll, and set to 100 when the
     * download succeeds.
     */
    private int progress;
    /**
     * Set to the downloaded file's path when a download succeeds.
     */
    private String localPath;
    private int musicState;

    public MusicItem() {
    }

    /** A track of the music store (commui), listed under the category cateId. */
    public static MusicItem of(com.bi.musicstore.music.MusicItem music, int cateId) {
        MusicItem item = new MusicItem();
        item.setName(music.name);
        item.setSinger(music.singer);
        item.setPicUrl(music.imgUrl);
        item.setMusicUrl(music.musicUrl);
        // The cast keeps duration an int, which is how the parcel writes it.
        item.setDuration((int) music.musicDuration);
        item.setSize(music.musicSize);
        item.setCateId(cateId);
        item.setMd5(music.musicMd5);
        return item;
    }

    /**
     * Reads the twelve fields in exactly the order writeToParcel writes them. A new field must go
     * at the same position in both.
     */
    protected MusicItem(Parcel in) {
        name = in.readString();
        singer = in.readString();
        picUrl = in.readString();
        musicUrl = in.readString();
        duration = in.readInt();
        size = in.readInt();
        cateId = in.readInt();
        md5 = in.readString();
        state = in.readInt();
        progress = in.readInt();
        localPath = in.readString();
        musicState = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(singer);
        dest.writeString(picUrl);
        dest.writeString(musicUrl);
        dest.writeInt(duration);
        dest.writeInt(size);
        dest.writeInt(cateId);
        dest.writeString(md5);
        dest.writeInt(state);
        dest.writeInt(progress);
        dest.writeString(localPath);
        dest.writeInt(musicState);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MusicItem> CREATOR = new Creator<MusicItem>() {
        @Override
        public MusicItem createFromParcel(Parcel in) {
            return new MusicItem(in);
        }

        @Override
        public MusicItem[] newArray(int size) {
            return new MusicItem[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Equality is by url only: two items with url "a" are equal even if their names, states or
        // progress differ. An item whose url is null or empty is never equal to any item.
        return o instanceof MusicItem && !TextUtils.isEmpty(musicUrl) && musicUrl.equals(((MusicItem) o).musicUrl);
    }

    @Override
    public int hashCode() {
        // A null url hashes to 0. Items with equal urls share a hash, which matches equals.
        return musicUrl == null ? 0 : musicUrl.hashCode();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getMusicState() {
        return musicState;
    }

    public void setMusicState(int musicState) {
        this.musicState = musicState;
    }
}
