/*
 * A plain data holder for one music track, with public fields read and written directly. The
 * fields carry the track's server identity, its download addresses and checksums, and client-side
 * state such as selection, list position and local file paths. isLocalMusic() turns the int flag
 * into a boolean, and toString() builds a one-line dump for logging.
 */
package com.bi.minivideo.main.camera.record.game.http;

import com.yy.mobile.util.DontProguardClass;

/**
 * 音乐信息
 */
@DontProguardClass
public class MusicInfo {

    public long id;                 // 音乐id
    public String name;             // 音乐名称
    public String singer;           // 音乐作者
    public String musicUrl;         // 音乐地址
    public int musicSize;           // 音乐文件大小
    public String musicMd5;         // 音乐md5值
    public String imgUrl;           // 音乐封面
    public long musicDuration;      // 音乐时长
    public String beatConfigUrl;    // 节拍配置地址
    public String beatConfigMd5;    // 节拍配置md5值
    public String lyricUrl;         // 歌词地址
    public int isUserMusic;         // 是否用户音乐
    public long authorUid;          // 作者UID
    public int isCollected;         // 是否收藏
    /**
     * Stored as an int: only the value 1 counts as local in isLocalMusic(), and any other value,
     * such as 0 or 2, counts as not local.
     */
    public int isLocalMusic;        // 是否是已下载在用户手机存在的音乐
    public int state;               // 音乐状态
    public boolean selected;        // 是否选中
    public int musicStartTime;      // 选取音乐时，播放的音乐开始位置
    public int position;            // 音乐在列表中的位置
    public String musicPath;        // 下载到本地的路径
    public String beatConfigPath;   // 下载到本地的节拍配置路径

    /**
     * Compares with 1 exactly, so an unset field (0 by default) reads as not local.
     */
    public boolean isLocalMusic() {
        return isLocalMusic == 1;
    }

    @Override
    public String toString() {
        // Builds space-separated "key = value" pairs. A null String field appears as the text
        // "null", because StringBuilder.append does that. lyricUrl and position are not part of
        // the output.
        StringBuilder sb = new StringBuilder();
        sb.append("MusicInfo { ");
        sb.append("id = ").append(id);
        sb.append(" name = ").append(name);
        sb.append(" singer = ").append(singer);
        sb.append(" musicUrl = ").append(musicUrl);
        sb.append(" musicSize = ").append(musicSize);
        sb.append(" musicMd5 = ").append(musicMd5);
        sb.append(" imgUrl = ").append(imgUrl);
        sb.append(" musicDuration = ").append(musicDuration);
        sb.append(" beatConfigUrl = ").append(beatConfigUrl);
        sb.append(" beatConfigMd5 = ").append(beatConfigMd5);
        sb.append(" isUserMusic = ").append(isUserMusic);
        sb.append(" authorUid = ").append(authorUid);
        sb.append(" isCollected = ").append(isCollected);
        sb.append(" isLocalMusic = ").append(isLocalMusic);
        sb.append(" state = ").append(state);
        sb.append(" selected = ").append(selected);
        sb.append(" musicStartTime = ").append(musicStartTime);
        sb.append(" musicPath = ").append(musicPath);
        sb.append(" beatConfigPath = ").append(beatConfigPath);
        sb.append(" }");

        return sb.toString();
    }
}
