package com.bi.minivideo.main.music.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.bi.minivideo.main.music.core.IMusicStoreClient;

/**
 * A piece of music in the record page's music store: what the server tells of it, where it is
 * on the device, and its download, prepare and play states in the lists.
 */
public class MusicInfo2 implements Parcelable {
    public long id;
    public String name;
    public String singer;
    public String authorName;
    public String musicUrl;
    public String musicMd5;
    public int musicSize;
    public String imgUrl;
    /**
     * Seconds.
     */
    public int musicDuration;
    public String beatConfigUrl;
    public String beatConfigMd5;
    public String lyricUrl;
    /**
     * The downloaded file and beat configuration on the device.
     */
    public String musicPath;
    public String beatConfigPath;
    /**
     * 1 when the user has it among the favorites.
     */
    public int isCollected;
    /**
     * 1 for a file of the device.
     */
    public int isLocalMusic;
    /**
     * Music the user uploaded.
     */
    public boolean isUserRecord;
    /**
     * Set for music that belongs to an expression; such music is not played from the lists.
     */
    public String musicFunction;
    public int musicStartTime;
    /**
     * The clipped part of the music, when it was cut.
     */
    public String musiClipPath;
    /**
     * Picked from the device's music.
     */
    public boolean isFromLocal;
    /**
     * Download progress, 0..100.
     */
    public int musicProgress;
    public int position = -1;
    public boolean isSelected;
    public boolean canPlayMusic = true;
    public IMusicStoreClient.DownLoadState state = IMusicStoreClient.DownLoadState.NORMAL;
    /**
     * 2 while a streamed play is being prepared, 1 once prepared, 0 before.
     */
    public int prepareState;
    public IMusicStoreClient.PlayState playState = IMusicStoreClient.PlayState.NORMAL;

    public MusicInfo2() {
    }

    public boolean isCollected() {
        return isCollected == 1;
    }

    protected MusicInfo2(Parcel in) {
        id = in.readLong();
        name = in.readString();
        singer = in.readString();
        authorName = in.readString();
        musicUrl = in.readString();
        musicMd5 = in.readString();
        musicSize = in.readInt();
        imgUrl = in.readString();
        musicDuration = in.readInt();
        beatConfigUrl = in.readString();
        beatConfigMd5 = in.readString();
        lyricUrl = in.readString();
        musicPath = in.readString();
        beatConfigPath = in.readString();
        isCollected = in.readInt();
        isLocalMusic = in.readInt();
        isUserRecord = in.readInt() == 1;
        musicFunction = in.readString();
        musicStartTime = in.readInt();
        musiClipPath = in.readString();
        isFromLocal = in.readInt() == 1;
        musicProgress = in.readInt();
        position = in.readInt();
        isSelected = in.readInt() == 1;
        canPlayMusic = in.readInt() == 1;
        state = IMusicStoreClient.DownLoadState.values()[in.readInt()];
        prepareState = in.readInt();
        playState = IMusicStoreClient.PlayState.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(singer);
        dest.writeString(authorName);
        dest.writeString(musicUrl);
        dest.writeString(musicMd5);
        dest.writeInt(musicSize);
        dest.writeString(imgUrl);
        dest.writeInt(musicDuration);
        dest.writeString(beatConfigUrl);
        dest.writeString(beatConfigMd5);
        dest.writeString(lyricUrl);
        dest.writeString(musicPath);
        dest.writeString(beatConfigPath);
        dest.writeInt(isCollected);
        dest.writeInt(isLocalMusic);
        dest.writeInt(isUserRecord ? 1 : 0);
        dest.writeString(musicFunction);
        dest.writeInt(musicStartTime);
        dest.writeString(musiClipPath);
        dest.writeInt(isFromLocal ? 1 : 0);
        dest.writeInt(musicProgress);
        dest.writeInt(position);
        dest.writeInt(isSelected ? 1 : 0);
        dest.writeInt(canPlayMusic ? 1 : 0);
        dest.writeInt(state.ordinal());
        dest.writeInt(prepareState);
        dest.writeInt(playState.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MusicInfo2> CREATOR = new Creator<MusicInfo2>() {
        @Override
        public MusicInfo2 createFromParcel(Parcel in) {
            return new MusicInfo2(in);
        }

        @Override
        public MusicInfo2[] newArray(int size) {
            return new MusicInfo2[size];
        }
    };

    @Override
    public String toString() {
        return "MusicInfo2{id=" + id + ", name=" + name + ", musicPath=" + musicPath + ", state=" + state
                + ", playState=" + playState + ", musicProgress=" + musicProgress + "}";
    }
}
