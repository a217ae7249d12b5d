/*
 * Keeps parsed beat configs in memory and converts between MusicInfo and MusicItem. A beat config
 * request first checks the cache by music id. On a miss it parses the JSON file at the given path
 * on the io scheduler and stores the result, and in both cases it emits on the main thread. The
 * cache is cleared before each store, so it holds only the config parsed most recently. All
 * callers share one instance obtained through getInstance.
 */
package com.bi.minivideo.main.camera.record.game.http;

import android.util.LongSparseArray;

import com.bi.minivideo.main.camera.record.game.http.MusicInfo;
import com.bi.basesdk.SingletonHolder;
import com.bi.musicstore.music.repo.PcmInfo;
import com.bi.musicstore.music.MusicItem;
import com.google.gson.JsonObject;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.YYFileUtils;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.MLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * 音乐数据缓存/访问层，访问beatConfig
 */
public class MusicDataRepository {

    /**
     * Keyed by music id and locked on itself, because the disk parse writes it on an io thread
     * while readers call from other threads; it holds at most one entry.
     */
    private LongSparseArray<MusicBeatConfig> beatConfigCache = new LongSparseArray<>();

    private static SingletonHolder<MusicDataRepository> instanceHolder = new SingletonHolder<MusicDataRepository>() {
        @Override
        protected MusicDataRepository create() {
            return new MusicDataRepository();
        }
    };

    public static MusicDataRepository getInstance() {
        return instanceHolder.get();
    }

    public Observable<MusicInfo> getMusicInfo(long musicId) {
        return null;
    }

    /**
     * A cache hit ignores path and wraps the stored config in Observable.just, still observed on
     * the main thread so subscribers see the same thread either way; a miss reads the file.
     */
    public Observable<MusicBeatConfig> getMusicBeatConfig(long musicId, String path) {
        MusicBeatConfig beatConfig = getCachedMusicBeatConfig(musicId);
        if (beatConfig != null) {
            return Observable.just(beatConfig).observeOn(AndroidSchedulers.mainThread());
        }
        return getMusicBeatConfigFromDisk(musicId, path);
    }

    public Observable<MusicBeatConfig> getMusicBeatConfigFromDisk(long musicId, String path) {
        MLog.debug("MusicDataRepository", "getMusicBeatConfigFromDisk musicId %s, path %s", musicId, path);
        // A null or empty path, or a missing file, ends in onError with FileNotFoundException. The
        // file must be a JSON object with "beatList" and "pcmList" arrays. An exception thrown
        // while reading or parsing inside create is passed to onError by RxJava.
        return Observable.<MusicBeatConfig>create(emitter -> {
            if (!StringUtils.isNullOrEmpty(path) && FileUtil.isFileExist(path)) {
                long startTime = System.currentTimeMillis();
                String content = YYFileUtils.readJsonData(path);
                 MLog.debug("MusicDataRepository", "getMusicBeatConfigFromDisk read File cost %s, path %s", (System.currentTimeMillis() - startTime), path);
                startTime = System.currentTimeMillis();
                JsonObject gson = new com.google.gson.JsonParser().parse(content).getAsJsonObject();
                List<BeatInfo> beatList = JsonParser.parseJsonList(gson.get("beatList"), BeatInfo.class);
                List<PcmInfo> pcmList = JsonParser.parseJsonList(gson.get("pcmList"), PcmInfo.class);
                MusicBeatConfig musicBeatConfig = new MusicBeatConfig(beatList, pcmList);
                long cost = System.currentTimeMillis() - startTime;
                MLog.debug("MusicDataRepository", "getMusicBeatConfigFromDisk cost %s, path %s", cost, path);
                // Clearing before the put evicts any config for a different music id, so loading
                // song B makes a later cache lookup for song A return null and read from disk
                // again.
                synchronized (beatConfigCache) {
                    beatConfigCache.clear();
                    beatConfigCache.put(musicId, musicBeatConfig);
                }
                emitter.onNext(musicBeatConfig);
                emitter.onComplete();
            } else {
                emitter.onError(new FileNotFoundException("File not found: " + path));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Warms the cache without handing back the subscription. The result is only logged, and errors
     * are logged rather than rethrown.
     */
    public void parseMusicBeatConfigToCache(long musicId, String path) {
        getMusicBeatConfig(musicId, path).subscribe(beatConfig -> {
            MLog.info("MusicDataRepository", "parseMusicBeatConfigToCache musicId %s, path %s success", musicId, path);
        }, error -> {
            MLog.error("MusicDataRepository", error);
        });
    }

    /**
     * Returns null when this id is not the one most recently parsed.
     */
    public MusicBeatConfig getCachedMusicBeatConfig(long musicId) {
        synchronized (beatConfigCache) {
            return beatConfigCache.get(musicId);
        }
    }

    /**
     * Copies only the listed fields into a new MusicItem. Any other field of MusicItem keeps its
     * default value.
     */
    public MusicItem toMusicItem(MusicInfo musicInfo) {
        MusicItem musicItem = new MusicItem();
        musicItem.id = musicInfo.id;
        musicItem.name = musicInfo.name;
        musicItem.singer = musicInfo.singer;
        musicItem.musicUrl = musicInfo.musicUrl;
        musicItem.musicSize = musicInfo.musicSize;
        musicItem.musicMd5 = musicInfo.musicMd5;
        musicItem.imgUrl = musicInfo.imgUrl;
        musicItem.beatConfigMd5 = musicInfo.beatConfigMd5;
        musicItem.beatConfigUrl = musicInfo.beatConfigUrl;
        musicItem.lyricUrl = musicInfo.lyricUrl;
        musicItem.musicPath = musicInfo.musicPath;
        musicItem.beatConfigPath = musicInfo.beatConfigPath;
        musicItem.isLocalMusic = musicInfo.isLocalMusic;
        return musicItem;
    }

    public MusicInfo toMusicInfo(MusicItem musicItem) {
        MusicInfo musicInfo = new MusicInfo();
        // The long id is narrowed to int, keeping only the low 32 bits: an id of 4294967301 (2^32
        // + 5) becomes 5.
        musicInfo.id = (int) musicItem.id;
        musicInfo.name = musicItem.name;
        musicInfo.singer = musicItem.singer;
        musicInfo.musicUrl = musicItem.musicUrl;
        musicInfo.musicSize = musicItem.musicSize;
        musicInfo.musicMd5 = musicItem.musicMd5;
        musicInfo.imgUrl = musicItem.imgUrl;
        musicInfo.beatConfigMd5 = musicItem.beatConfigMd5;
        musicInfo.lyricUrl = musicItem.lyricUrl;
        musicInfo.beatConfigUrl = musicItem.beatConfigUrl;
        musicInfo.musicPath = musicItem.musicPath;
        musicInfo.beatConfigPath = musicItem.beatConfigPath;
        musicInfo.isLocalMusic = musicItem.isLocalMusic;
        return musicInfo;
    }
}
