/*
 * Describes a chosen piece of music: id, name, playback path, cover image URL and lyric URL. It
 * can also hold an optional clip, given as a file path and a start position, and an int flag for
 * local music. It is Serializable, so it can be written with Java serialization.
 */
package com.yy.bi.videoeditor.mediapicker;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class MusicBean implements Serializable {

    /**
     * 音乐id
     */
    public long musicId;

    /**
     * 音乐名称
     */
    public String name;

    /**
     * 音乐播放地址
     */
    public String path;

    /**
     * 音乐封面图片
     */
    public String imgUrl;

    /**
     * 歌词地址
     */
    public String lyricUrl;


    /**
     * 剪切的地址
     */
    public String clipPath;

    /**
     * 剪切的位置
     */
    public int clipStartTime;

    /**
     * 是否是本地音乐
     */
    public int isLocalMusic;

    /**
     * Full constructor; the lyric argument is stored in lyricUrl.
     */
    public MusicBean(long musicId, String name, String path, String imgUrl, String lyric, String clipPath, int clipStartTime, int isLocalMusic) {
        this.musicId = musicId;
        this.name = name;
        this.path = path;
        this.imgUrl = imgUrl;
        lyricUrl = lyric;
        this.clipPath = clipPath;
        this.clipStartTime = clipStartTime;
        this.isLocalMusic = isLocalMusic;
    }

    /**
     * Same as the full constructor except that isLocalMusic keeps its default of 0.
     */
    public MusicBean(long musicId, String name, String path, String imgUrl, String lyric, String clipPath, int clipStartTime) {
        this.musicId = musicId;
        this.name = name;
        this.path = path;
        this.imgUrl = imgUrl;
        lyricUrl = lyric;
        this.clipPath = clipPath;
        this.clipStartTime = clipStartTime;
    }

    /**
     * Sets only the basic fields; clipPath stays null, and clipStartTime and isLocalMusic stay 0.
     */
    public MusicBean(long musicId, String name, String path, String imgUrl, String lyric) {
        this.musicId = musicId;
        this.name = name;
        this.path = path;
        this.imgUrl = imgUrl;
        this.lyricUrl = lyric;
    }

    @NotNull
    @Override
    public String toString() {
        // Leaves out musicId, lyricUrl and isLocalMusic.
        return "MusicBean{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", clipPath='" + clipPath + '\'' +
                ", clipStartTime=" + clipStartTime +
                '}';
    }
}
