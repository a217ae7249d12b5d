/*
 * Loads a song's beat configuration, a JSON object with "beatList" and "pcmList" arrays, into a
 * MusicBeatConfig and keeps it in memory by music id. Callers can read the cache directly, or
 * subscribe to an Observable that parses the file on the IO scheduler and delivers the result on
 * the Android main thread. Each disk parse replaces the whole cache, so at most one config is held
 * at a time. Access to the cache is synchronized on the array itself, because parsing writes to it
 * from an IO thread while readers may be on any thread.
 */
package com.bi.musicstore.music.beat

import android.annotation.SuppressLint
import androidx.collection.LongSparseArray
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.repo.PcmInfo
import com.google.gson.JsonElement
import com.google.gson.JsonParser as GsonJsonParser
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.FileNotFoundException
import tv.athena.klog.api.KLog
import tv.athena.util.common.FileUtils
import tv.athena.util.common.CommonUtils

object MSBeatManager {
    private const val TAG = "MSBeatManager"

    /**
     * Holds at most one entry: the config from the latest successful disk parse. A lookup for any
     * other id returns null.
     */
    private val musicBeatConfigSparseArray = LongSparseArray<MusicBeatConfig?>()

    /**
     * 优先从缓存读取节奏点配置，缓存中没有时从文件解析
     */
    private fun getMusicBeatConfig(
        musicId: Long,
        beatConfigPath: String?
    ): Observable<MusicBeatConfig?> {
        // On a cache hit the file is never read. On a miss the work goes to the disk reader, which
        // also refills the cache.
        val musicBeatConfig = synchronized(musicBeatConfigSparseArray) { musicBeatConfigSparseArray.get(musicId) }
        return if (musicBeatConfig != null) {
            Observable.just<MusicBeatConfig?>(musicBeatConfig)
                .observeOn(AndroidSchedulers.mainThread())
        } else {
            getMusicBeatConfigFromDisk(musicId, beatConfigPath)
        }
    }

    /**
     * Does nothing for a null item or an empty path. Otherwise it fills the cache in the
     * background and returns nothing to the caller.
     */
    fun checkBeatConfig(infoData: MusicItem?) {
        if (infoData != null) {
            if (!infoData.beatConfigPath.isNullOrEmpty()) {
                parseMusicBeatConfigToCache(infoData.id, infoData.beatConfigPath)
            }
        }
    }

    fun getMusicBeatConfigFromCache(musicId: Long): MusicBeatConfig? {
        return synchronized(musicBeatConfigSparseArray) { musicBeatConfigSparseArray.get(musicId) }
    }

    /**
     * 获取节奏点文件
     */
    fun getMusicBeatConfigFromDisk(
        musicId: Long,
        beatConfigPath: String?
    ): Observable<MusicBeatConfig?> {
        KLog.debug(
            TAG,
            "getMusicBeatConfigFromDisk musicId %s, path %s",
            musicId, beatConfigPath
        )
        // Nothing runs until subscription. A missing file ends the stream with
        // FileNotFoundException. Malformed JSON, or a root that is not an object, throws inside
        // create, which RxJava also delivers as onError, and the cache is left unchanged.
        return Observable.create<MusicBeatConfig?> { emitter ->
            if (FileUtils.isFileExists(beatConfigPath)) {
                val musicBeatConfigContent =
                    CommonUtils.readFileToString(beatConfigPath)
                val musicBeat: JsonElement = GsonJsonParser().parse(musicBeatConfigContent)
                val jsonObject = musicBeat.asJsonObject
                val beatList = com.ycloud.toolbox.json.JsonParser.parseList(
                    jsonObject.get("beatList"),
                    BeatInfo::class.java
                )
                val pcmList = com.ycloud.toolbox.json.JsonParser.parseList(
                    jsonObject.get("pcmList"),
                    PcmInfo::class.java
                )
                val musicBeatConfig = MusicBeatConfig(beatList, pcmList)
                // 只缓存当前音乐的节奏点配置
                synchronized(musicBeatConfigSparseArray) {
                    // Clearing before the put is what limits the cache to one entry, so loading
                    // song B evicts song A.
                    musicBeatConfigSparseArray.clear()
                    musicBeatConfigSparseArray.put(
                        musicId,
                        musicBeatConfig
                    )
                }
                emitter.onNext(musicBeatConfig)
                emitter.onComplete()
            } else {
                emitter.onError(FileNotFoundException("File not found: $beatConfigPath"))
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    @SuppressLint("CheckResult")
    fun parseMusicBeatConfigToCache(musicId: Long, beatConfigPath: String?) {
        // The returned Disposable is discarded, so this load cannot be cancelled. Success and
        // failure are only logged, and the cache update is the only lasting effect.
        getMusicBeatConfig(musicId, beatConfigPath).subscribe(
            {
                KLog.info(
                    TAG,
                    "parseMusicBeatConfigToCache musicId " + musicId.toString() + ", path " + beatConfigPath + " success"
                )
            },
            {
                KLog.error(
                    TAG,
                    "parseMusicBeatConfigToCache", it
                )
            }
        )
    }
}
