/*
 * Defines the music-store service that callers fetch with
 * Axis.INSTANCE.getService(IMusicStoreCore.class), as LocalMusicFragment does. It covers store,
 * search and favorite requests; playback and seeking; the cached, downloaded, uploaded and local
 * music libraries; downloads of tracks and beat configs; and saved page state such as the search
 * keyword. Many request methods return void. Their results come back later as events, for example
 * LocalMusicListEvent, which LocalMusicFragment receives. getLocalMusicList also returns a list at
 * once, and LocalMusicFragment uses both that return value and the later event.
 */
package com.bi.minivideo.main.music.core;

import androidx.annotation.Keep;

import com.bi.musicstore.music.MusicCategory;
import com.bi.musicstore.music.MusicItem;
import com.bi.minivideo.main.music.ui.MusicInfo2;

import io.reactivex.Single;
import io.reactivex.Observable;

import java.util.List;

@Keep
public interface IMusicStoreCore {
    /**
     * 设置启动是否优先使用存储音乐
     */
    void setUseStoreMusicState(boolean state);

    /**
     * 获取启动是否优先使用存储音乐
     */
    boolean isUseStoreMusic();

    /**
     * 获取音乐商城音乐列表
     */
    void requestMusicInfoData(int page, long categoryId);

    /**
     * 根据关键字搜索音乐列表
     */
    void requestSearchMusicInfoData(String searchKey);

    /**
     * 播放本地音乐
     */
    void playMusic(boolean isLooping);

    /**
     * 播放音乐url
     */
    void playMusic(String url, boolean isLooping);

    /**
     * 停止播放
     */
    void stopMuicByPath(String url);

    /**
     * 停止全部音乐的播放
     */
    void stopMusic();

    /**
     * 暂停/继续播放
     */
    void restorePlayMusic(boolean isLooping);

    /**
     * 释放播放状态
     */
    void releasePlayState();

    /**
     * 设置音量
     */
    void setVolume(float left, float right);

    /**
     * 当前播放位置
     */
    int getCurDuration();

    /**
     * 从已下载本地音乐库获取音乐信息
     */
    MusicItem getDownloadedMusicInfo(long entryId);

    /**
     * 获取已上传音乐信息
     */
    MusicItem getUploadedMusicInfo(long entryId);

    /**
     * 从本地音乐库获取音乐信息
     */
    MusicItem getLocalMusicInfo(long entryId);

    /**
     * 从已缓存音乐库获取音乐信息
     */
    MusicInfo2 getCacheMusicInfo(String musicUrl);

    /**
     * 更新缓存音乐库中音乐的状态
     */
    void updateCacheMusicInfoState(MusicInfo2 musicInfo);

    /**
     * 更新缓存音乐库中音乐的播放状态
     */
    void updateCacheMusicInfoPlayState(MusicInfo2 musicInfo);

    void updateCacheUploadedMusic(MusicInfo2 musicInfo);

    /**
     * 更新本地音乐库中音乐的播放状态
     */
    void updateLocalMusicInfoPlayState(MusicInfo2 musicInfo);

    /**
     * 更新列表中音乐的状态
     */
    void updateMusicInfoState(List<MusicInfo2> list);

    /**
     * 更新一个音乐的状态
     */
    void updateMusicInfoState(MusicInfo2 musicInfo);

    /**
     * 获取已缓存音乐列表
     */
    List<MusicInfo2> getCacheMusicList();

    /**
     * 添加到收藏
     */
    void addToFavoriteList(long entryId);

    /**
     * 批量添加到收藏
     */
    void batchAddToFavorite(List<MusicInfo2> musicInfoList);

    /**
     * 取消收藏
     */
    void cancelFavorite(long entryId);


    /**
     * 请求收藏列表
     */
    void requestFavoriteList(int id, int rc);

    /**
     * 获取音乐时长
     */
    int getDuration(String musicUrl);

    /**
     * Single-argument form of the MusicInfo2 download. The overload below adds the same isLooping
     * flag that playMusic takes.
     */
    void startDownloadMusic(final MusicInfo2 musicInfo);

    void startDownloadMusic(MusicInfo2 musicInfo, final boolean isLooping);

    /**
     * 下载音乐（拍摄和编辑页的音乐），进度以 com.bi.baseapi.music.service.MusicDownloadStateEvent 通知
     */
    void startDownloadMusic(MusicItem musicItem, boolean isLooping);


    /**
     * 加入音乐缓存库
     */
    void addCachedMusic(MusicItem musicItem);

    /**
     * 取出音乐缓存
     */
    void getCachedMusic();

    /**
     * 重置缓存音乐状态
     */
    void resetCachedMusicState();


    /**
     * 获取本地音乐文件列表
     */
    List<MusicInfo2> getLocalMusicList(long limit, long offset, boolean ignoreCache);

    /**
     * Two-argument form with no ignoreCache flag. LocalMusicFragment calls it after deleting a
     * track. The fragment passes ignoreCache true only on its first view build and from its retry
     * listener, and false when the view is built again later.
     */
    List<MusicInfo2> getLocalMusicList(long limit, long offset);

    /**
     * 添加用户上传音乐
     */
    void addUserTalkSongMusicToList(List<MusicInfo2> muiscInfoList);

    /**
     * 保存音乐缓存到本地
     */
    void saveCachedMusic();

    /**
     * 设置下载完成后是否自动播放
     */
    void setEnableAutoPlayAfterDownloaded(boolean enable);

    /**
     * 获取返回页面时要恢复的搜索关键字
     */
    String getMusicStoreSearchKey();

    /**
     * 保存搜索关键字，返回页面时恢复
     */
    void setMusicStoreSearchKey(String key);

    /**
     * 获取分类导航列表
     */
    List<MusicCategory> requestNavData(int tabLiveBg);

    /**
     * 获取歌曲的收藏状态
     */
    Observable<Integer> requestMusicCollectedState(long musicId);

    /**
     * 校验节拍(互动)音乐配置文件
     */
    void checkBeatConfig(MusicInfo2 musicInfo);

    /**
     * 检查音乐文件是否已缓存
     */
    boolean musicIsCacheCompleted(MusicInfo2 musicInfo);

    /**
     * 下载节拍资源
     */
    Single<Boolean> startDownloadBeatConfig(MusicInfo2 musicInfo);

    /**
     * 跳到正在播放的音乐的某个位置（毫秒）
     */
    void seekMusic(int positionMs);

    /**
     * 获取音乐分类列表（游标分页），以 MusicStoreInfoDataEvent / MusicStoreInfoDataErrorEvent 通知
     */
    void requestMusicInfoDataNew(int typeId, Long cursor, long uid);

    /**
     * 根据关键字搜索音乐，以 MusicSearchInfoEvent / MusicSearchErrorEvent 通知
     */
    void requestSearchMusicInfoDataNew(String searchKey);

    /**
     * 加载更多搜索结果
     */
    void requestMoreSearchMusic();

    /**
     * 选定音乐时是否按拍摄时长裁剪
     */
    boolean isNeedRealClip();

    /**
     * 获取收藏的音乐列表
     */
    List<MusicInfo2> getFavoriteMusicList();
}
