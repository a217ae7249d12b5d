/*
 * Fetches a track's music info by music id, then either checks the local cache or downloads the
 * track. loadMusicRecord chains the info lookup, the beat-config download and the music download
 * into one stream of progress results, and records a completed file in the music store cache.
 * getMusicInfo only checks that cache and emits either the cached item or emptyMusicItem. Both run
 * the lookup on the io scheduler and ignore info whose id differs from the requested musicId.
 */
package com.bi.minivideo.main.camera.record.game.entry;

import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.bi.minivideo.main.camera.record.game.http.MusicInfo;
import com.bi.baseapi.record.entrance.RecordGameParam;
import com.bi.basesdk.http.FileDownloader;
import com.bi.minivideo.main.camera.record.game.http.MusicDataRepository;
import com.bi.minivideo.utils.StorageUtils;
import com.bi.musicstore.music.MusicItem;
import com.bi.musicstore.music.MusicStoreAPI;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.valid.BlankUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import tv.athena.core.axis.Axis;

/**
 * 负责请求音乐数据以及音乐素材的整个流程控制，处理并向外提供MusicItem
 */

public class MusicRecordLoader extends BaseRecord<MusicDownloadResult> {
    /**
     * The same shared instance is emitted for every cache miss in getMusicInfo.
     */
    public static final MusicItem emptyMusicItem = new MusicItem();

    /**
     * 音乐下载 & 更新进度
     */
    public Observable<MusicDownloadResult> loadMusicRecord(RecordGameParam gameParam) {
        // If the looked-up id does not match, the filter drops it and the stream completes with no
        // result. Music is downloaded only after the beat-config step has produced a MusicItem, so
        // beatConfigPath is set before that item can be cached.
        return MusicDataRepository.getInstance().getMusicInfo(gameParam.musicId)
                .subscribeOn(Schedulers.io())
                .filter(musicInfo -> musicInfo.id == gameParam.musicId)
                .flatMap(musicInfo ->
                        MusicRecordLoader.this.downloadBeatConfig(musicInfo))
                .flatMap(musicItem ->
                        MusicRecordLoader.this.downloadMusic(musicItem));
    }

    /**
     * Example: a music URL ending in /a/song.mp3 gives song.mp3 under the musicstore storage
     * folder; an empty URL or one without '/' falls back to the track name plus .mp3. If the
     * folder path cannot be obtained, the app root directory's path is returned instead.
     */
    private String getMusicLocalPath(MusicItem musicItem) {
        String fileName;
        if (!(musicItem.musicUrl.length() <= 0 || musicItem.musicUrl.lastIndexOf("/") == -1)) {
            fileName = musicItem.musicUrl.substring(musicItem.musicUrl.lastIndexOf("/") + 1, musicItem.musicUrl.length());
        } else {
            fileName = musicItem.name + ".mp3";
        }

        try {
            return StorageUtils.getFilePath("musicstore", fileName);
        } catch (Exception e) {
            MLog.error("MusicRecord", " Can't create data dir", e, new Object[0]);
            return BasicConfig.getInstance().getRootDir().getAbsolutePath();
        }
    }

    /**
     * 获取本地已缓存的音乐信息，未缓存时返回空的MusicItem
     */
    public Observable<MusicItem> getMusicInfo(RecordGameParam gameParam) {
        return MusicDataRepository.getInstance().getMusicInfo(gameParam.musicId)
                .subscribeOn(Schedulers.io())
                .filter(musicInfo -> musicInfo.id == gameParam.musicId)
                .flatMap(musicInfo -> (ObservableSource<MusicItem>) observer -> {
                    IMusicStoreCore musicStoreCore = Axis.INSTANCE.getService(IMusicStoreCore.class);
                    MusicItem musicItem = musicStoreCore.getDownloadedMusicInfo(gameParam.musicId);
                    // A cache hit needs the music, and the beat config when the track has one, to
                    // have non-blank matching md5s and existing files. A track with no beat config
                    // URL is checked on the music alone.
                    if (isMusicCached(musicItem, musicInfo)) {
                        // 音乐&配置文件都下载好了
                        MLog.info("MusicRecord", "getMusicInfo " + musicInfo);
                        observer.onNext(musicItem);
                        observer.onComplete();
                    } else {
                        // 没有下载过
                        MLog.info("MusicRecord", "getMusicInfo NOT_FOUND");
                        observer.onNext(emptyMusicItem);
                        observer.onComplete();
                    }
                });
    }

    /**
     * 在beatConfig下载完成之后执行
     */
    private Observable<MusicDownloadResult> downloadMusic(MusicItem musicItem) {
        String musicFileName = getMusicLocalPath(musicItem);
        // Each download update maps to a MusicDownloadResult; the path, FINISH state and cache
        // entry are set only on an update that reports done with a file.
        return FileDownloader.getInstance().downloadFile(musicItem.musicUrl, musicFileName).map(fileInfo -> {
            MLog.debug("MusicRecord", "downloadMusic " + fileInfo.toString());
            if (fileInfo.mIsDone && fileInfo.mFile != null) {
                // 下载结果回调下载完成、文件存在
                musicItem.musicPath = musicFileName;
                musicItem.state = MusicStoreAPI.DownLoadState.FINISH;
                Axis.INSTANCE.getService(IMusicStoreCore.class).addCachedMusic(musicItem);
            }
            return new MusicDownloadResult(fileInfo.mProgress, musicItem);
        });
    }

    private Observable<MusicItem> downloadBeatConfig(MusicInfo musicInfo) {
        String beatConfigPath = getBeatConfigPath(musicInfo);
        // A blank path means the track has no beat-config URL; the item is then emitted at once
        // without a beatConfigPath.
        if (BlankUtil.isBlank(beatConfigPath)) {
            // 如果没有音乐配置,  不需要下载
            return Observable.create(e -> {
                e.onNext(MusicDataRepository.getInstance().toMusicItem(musicInfo));
                e.onComplete();
            });
        }
        return FileDownloader.getInstance().download(musicInfo.beatConfigUrl, beatConfigPath)
                .map(file -> {
                    MLog.debug("MusicRecord", "downloadBeatConfig " + file.toString());
                    MusicItem musicItem = MusicDataRepository.getInstance().toMusicItem(musicInfo);
                    // The item records the downloaded file's absolute path, and the parsed config
                    // is cached under the music id.
                    musicItem.beatConfigPath = file.getAbsolutePath();
                    MusicDataRepository.getInstance().parseMusicBeatConfigToCache(musicInfo.id,
                            beatConfigPath);
                    return musicItem;
                });
    }

    /**
     * 得到配置文件路径
     */
    private String getBeatConfigPath(MusicInfo musicInfo) {
        // Uses the same naming rule as the music path, with the beatConfig folder and .rs as the
        // fallback extension; a blank URL returns null, which downloadBeatConfig reads as nothing
        // to download.
        if (BlankUtil.isBlank(musicInfo.beatConfigUrl)) {
            return null;
        }
        String fileName;
        if (!(musicInfo.beatConfigUrl.length() <= 0 || musicInfo.beatConfigUrl.lastIndexOf("/") == -1)) {
            fileName = musicInfo.beatConfigUrl.substring(musicInfo.beatConfigUrl.lastIndexOf("/") + 1, musicInfo.beatConfigUrl.length());
        } else {
            fileName = musicInfo.name + ".rs";
        }

        try {
            return StorageUtils.getFilePath("beatConfig", fileName);
        } catch (Exception e) {
            MLog.error("MusicRecord", "startDownloadBeatConfig Can't create data dir", e, new Object[0]);
            return BasicConfig.getInstance().getRootDir().getAbsolutePath();
        }
    }

    /**
     * 判断该音乐本地已有缓存，无需下载
     */
    private boolean isMusicCached(MusicItem localMusicItem, MusicInfo onlineMusicItem) {
        // Example: when beatConfigUrl is blank, matching music md5s and an existing music file are
        // enough. When a beat-config URL exists, a blank online beat md5 alone makes this false.
        return localMusicItem != null && onlineMusicItem != null
                && !BlankUtil.isBlank(onlineMusicItem.musicMd5)
                && onlineMusicItem.musicMd5.equals(localMusicItem.musicMd5)
                && FileUtil.isFileExist(localMusicItem.musicPath)
                && (BlankUtil.isBlank(onlineMusicItem.beatConfigUrl)
                || (!BlankUtil.isBlank(onlineMusicItem.beatConfigMd5)
                && onlineMusicItem.beatConfigMd5.equals(localMusicItem.beatConfigMd5)
                && FileUtil.isFileExist(localMusicItem.beatConfigPath)));
    }
}
