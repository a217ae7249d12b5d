/*
 * Downloads a music item's audio file through the file-transfer service from Axis, fetching its
 * optional beat configuration file first. download chooses local file names and stores the target
 * paths on the MusicItem. It then either starts the beat config transfer, whose completion or
 * failure chains into the music transfer, or starts the music transfer directly. The MusicItem is
 * changed in place (state, progress, paths), and changes made by the music transfer callbacks are
 * broadcast as MSDownloadStateChangedEvent over Sly. cancelDownload stops transfers by URL, so it
 * reaches whichever stage is running.
 */
package com.bi.musicstore.music.downloader

import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.utils.MusicStoreUtils
import java.io.File
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.filetransfer.api.FileTransferParams
import tv.athena.filetransfer.api.FileTransferType
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.klog.api.KLog

object MSDownloader {
    private const val TAG = "MSDownloader"

    /**
     * 下载节奏点文件, 下载完成后，调用下载音乐
     */
    private fun downloadBeatConfig(musicItem: MusicItem) {
        // Every early exit, and both the completion and failure callbacks, lead to downloadMusic,
        // so a missing or failed beat config never blocks the music. Only a pause or cancel ends
        // the chain here, since those callbacks are empty.
        KLog.info(TAG, "startDownloadBeatConfig $musicItem")
        val beatConfigUrl = musicItem.beatConfigUrl
        if (beatConfigUrl.isNullOrEmpty()) {
            //音乐节奏点地址为空，不执行下载，直接下载音乐
            downloadMusic(musicItem)
            return
        }
        val beatConfigName = getBeatName(beatConfigUrl, musicItem.name)
        try {
            // The path is stored before the transfer starts, so after a failed transfer
            // beatConfigPath can name a file that does not exist. MSBeatManager then reports that
            // case as FileNotFoundException.
            musicItem.beatConfigPath =
                MusicStoreUtils.getDownloadDir("beatConfig", beatConfigName)
        } catch (e: Exception) {
            KLog.error(TAG, "startDownloadBeatConfig Can't create data dir", e)
            //创建文件夹失败，不执行下载，直接下载音乐
            downloadMusic(musicItem)
            return
        }

        val file = File(musicItem.beatConfigPath!!)
        val fileParams = FileTransferParams(
            musicItem.beatConfigUrl!!,
            file.parent!!,
            file.name,
            false,
            FileTransferType.Companion.defaultType()
        )
        // If no file-transfer service is registered, the !! throws NullPointerException here, and
        // likewise in the other methods.
        val fileTransferService = Axis.getService(
            IFileTransferService::class.java
        )!!
        fileTransferService.downloadFile(
            fileParams,
            object : IFileTransferCallback {
                override fun onProgressChange(progress: Int) {
                    KLog.debug(TAG, "downloadBeatConfig progress = %s", progress)
                }

                override fun onComplete(jsonString: String) {
                    KLog.info(TAG, "downloadBeatConfig download success!")
                    //下载完成后，下载对应的音乐
                    downloadMusic(musicItem)
                }

                override fun onFailure(errorCode: Int, errorInfo: String) {
                    KLog.error(
                        TAG,
                        "downloadBeatConfig onErrorResponse = %s(%d)",
                        errorInfo,
                        errorCode
                    )
                    //节奏点文件下载失败，继续下载音乐
                    downloadMusic(musicItem)
                }

                override fun onPaused() {

                }

                override fun onCanceled() {

                }

            }
        )
    }

    /**
     * Requires musicPath and musicUrl to be set, as download does, because both are dereferenced
     * with !!. Each progress callback rewrites state and progress and posts one event.
     */
    internal fun downloadMusic(musicItem: MusicItem) {
        val file = File(musicItem.musicPath!!)
        val fileParams = FileTransferParams(
            musicItem.musicUrl!!,
            file.parent!!,
            file.name,
            false,
            FileTransferType.Companion.defaultType()
        )
        val fileTransferService =
            Axis.getService(IFileTransferService::class.java)!!
        fileTransferService.downloadFile(
            fileParams,
            object : IFileTransferCallback {
                // Pause and cancel change neither state nor progress and post no event, so the
                // item keeps its last state, usually DOWNLOADING.
                override fun onCanceled() {

                }

                override fun onPaused() {

                }

                override fun onProgressChange(progress: Int) {
                    KLog.debug(TAG, "startDownloadMusic progress = %s", progress)
                    musicItem.state = MusicStoreAPI.DownLoadState.DOWNLOADING
                    musicItem.musicProgress = progress
                    Sly.postMessage(MSDownloadStateChangedEvent(musicItem))
                }

                override fun onComplete(jsonString: String) {
                    KLog.info(TAG, "startDownloadMusic music download success!")
                    musicItem.state = MusicStoreAPI.DownLoadState.FINISH
                    Sly.postMessage(MSDownloadStateChangedEvent(musicItem))
                }

                override fun onFailure(errorCode: Int, errorInfo: String) {
                    KLog.error(
                        TAG,
                        "startDownloadMusic onErrorResponse = %s(%d)",
                        errorInfo,
                        errorCode
                    )
                    musicItem.state = MusicStoreAPI.DownLoadState.ERROR
                    Sly.postMessage(MSDownloadStateChangedEvent(musicItem))
                }
            }
        )
    }

    /**
     * Takes everything after the last "/", e.g. "cdn/beats/a" gives "a", then
     * "a.rs". With no "/", it uses the name, or the current time, plus
     * ".rs". Any dot anywhere counts as an extension.
     */
    private fun getBeatName(url: String, name: String?): String {
        // For example, "cdn/beats/x.json" gives "x.json". The URL "beat" with name "../song"
        // becomes "../song.rs", then "song.rs" after dot segments are removed. A URL ending in "/"
        // gives "" and then ".rs".
        val beatName = withoutDotSegments(if (url.indexOf("/") != -1) url.substring(
                url.lastIndexOf(
                    "/"
                ) + 1
            ) else (name
                ?: System.currentTimeMillis().toString()) + ".rs")
        return if (!beatName.contains(".")) "$beatName.rs" else beatName
    }

    private fun getMusicName(url: String, name: String?): String {
        // Works like getBeatName but with ".mp3". "h/a/track" gives "track.mp3", "h/a/t.m4a" stays
        // as it is, and a query string is kept, so "h/a/t.mp3?x=1" gives "t.mp3?x=1".
        val musicName = withoutDotSegments(if (url.indexOf("/") != -1) url.substring(
                url.lastIndexOf(
                    "/"
                ) + 1
            ) else (name
                ?: System.currentTimeMillis().toString()) + ".mp3")
        return if (!musicName.contains(".")) "$musicName.mp3" else musicName
    }

    private fun withoutDotSegments(path: String): String {
        // Only segments that are exactly "." or ".." are dropped, and ".." is not resolved against
        // the segment before it, so "a/./b/../c" becomes "a/b/c". Empty segments are kept.
        return path.split("/")
            .filterNot { it == "." || it == ".." }
            .joinToString("/")
    }

    /**
     * Cancels by beatConfigUrl and musicUrl, so a beat config transfer in progress stops too.
     */
    fun cancelDownload(musicItem: MusicItem?) {
        // The service lookup runs even for a null item, which then cancels nothing.
        val fileTransferService =
            Axis.getService(IFileTransferService::class.java)!!
        musicItem?.beatConfigUrl?.let {
            fileTransferService.cancel(it)
        }
        musicItem?.musicUrl?.let {
            fileTransferService.cancel(it)
        }
    }

    fun download(musicItem: MusicItem) {
        val musicUrl = musicItem.musicUrl
        // A missing URL, or a directory that cannot be created, marks the item ERROR and posts an
        // event without starting any transfer.
        if (musicUrl.isNullOrEmpty()) {
            KLog.error(TAG, "startDownloadMusic url is null musicItem: $musicItem")
            musicItem.state = MusicStoreAPI.DownLoadState.ERROR
            Sly.postMessage(MSDownloadStateChangedEvent(musicItem))
            return
        }
        val musicName: String = getMusicName(musicUrl, musicItem.name)
        try {
            musicItem.musicPath = MusicStoreUtils.getDownloadDir("musicstore", musicName)
        } catch (e: Exception) {
            KLog.error(TAG, "startDownloadMusic Can't create data dir", e)
            musicItem.state = MusicStoreAPI.DownLoadState.ERROR
            Sly.postMessage(MSDownloadStateChangedEvent(musicItem))
            return
        }
        // Setting DOWNLOADING here posts no event, and beat config progress posts none either.
        // Listeners therefore see nothing until the music transfer's first callback.
        musicItem.musicProgress = 0
        musicItem.state = MusicStoreAPI.DownLoadState.DOWNLOADING
        if (musicItem.beatConfigUrl != null && musicItem.beatConfigUrl!!.isNotEmpty()) {
            downloadBeatConfig(musicItem)
        } else {
            downloadMusic(musicItem)
        }
    }

}
