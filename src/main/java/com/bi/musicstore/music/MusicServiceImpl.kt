/*
 * Sends each music store request through a Retrofit service and turns the reply into a
 * MusicResult. Fetch and search calls run synchronously with execute(), so they block the calling
 * thread. In those calls, a thrown exception gives -1000 and a successful response with no body
 * gives -1001. A negative server code gives an error carrying the server message, and a
 * non-negative code gives converted data. Any other HTTP failure passes on the HTTP status and
 * message. Uploads instead run asynchronously through RxJava and report progress, success or
 * failure to a listener on the Android main thread.
 */
package com.bi.musicstore.music

import android.annotation.SuppressLint

import com.dralavo.musicstore.MusicDataConverter
import com.dralavo.musicstore.MusicServiceApi
import com.dralavo.musicstore.ZCOMM.MusicListReq
import com.dralavo.musicstore.ZCOMM.MusicMenuReq
import com.dralavo.musicstore.ZCOMM.SearchMusicReq

import com.dralavo.storage.upload.aliyun.AliyunUploader

import io.reactivex.android.schedulers.AndroidSchedulers

class MusicServiceImpl : IMusicService {

    /**
     * Created on first use, so the shared sRetrofit and its address are not touched until a fetch
     * or search first runs.
     */
    private val mServiceApi: MusicServiceApi by lazy {
        sRetrofit.create(MusicServiceApi::class.java)
    }

    override fun fetchCategory(): MusicResult<List<MusicCategory>> {
        try {
            val req = MusicMenuReq()
            val response = mServiceApi.getMusicMenu(req).execute()
            if (response.isSuccessful) {
                val body = response.body() ?: return MusicResult(-1001, "数据出错.")
                // A non-negative code counts as success, and the server's own code is passed
                // through unchanged, so a 0 from the server stays 0.
                return if (body.code >= 0) {
                    MusicResult(body.code, body.data?.sMsg, data = MusicDataConverter.toMusicCategories(body.data))
                } else {
                    MusicResult(body.code, body.data?.sMsg ?: "数据出错")
                }
            }
            return MusicResult(response.code(), response.message())
        } catch (e: Exception) {
            e.printStackTrace()
            return MusicResult(-1000, "Network unavailable.")
        }
    }

    /**
     * A null cursor is sent as next id 0. Unlike fetchCategory, success is reported as 1 and a
     * negative server code as -1002, so callers see fixed codes rather than the server's.
     */
    override fun fetchMusicList(categoryId: Int, nextCursor: Long?): MusicResult<MusicListData> {
        try {
            val req = MusicListReq().apply {
                iType = categoryId
                lNextId = nextCursor ?: 0
            }
            val response = mServiceApi.getMusicList(req).execute()
            if (response.isSuccessful) {
                val body = response.body() ?: return MusicResult(-1001, "数据出错.")
                return if (body.code >= 0) {
                    MusicResult(1, body.data?.sMsg, data = MusicDataConverter.toMusicListData(body.data))
                } else {
                    MusicResult(-1002, body.data?.sMsg ?: "数据出错")
                }
            }
            return MusicResult(response.code(), response.message())
        } catch (e: Exception) {
            e.printStackTrace()
            return MusicResult(-1000, "Network unavailable.")
        }
    }

    override fun postMusic(musicItem: MusicItem, uploadUrl: String): MusicResult<PostData> {
        return MusicResult(-1003, "上传服务不可用")
    }

    /**
     * Only the keyword is set on the request. Results go through the search converter, with the
     * same 1 and -1002 codes as fetchMusicList.
     */
    override fun searchMusic(searchKeyword: String, nextCursor: Long?): MusicResult<MusicListData> {
        try {
            val req = SearchMusicReq().apply {
                sKeyword = searchKeyword
            }
            val response = mServiceApi.searchMusic(req).execute()
            if (response.isSuccessful) {
                val body = response.body() ?: return MusicResult(-1001, "数据出错.")
                return if (body.code >= 0) {
                    MusicResult(1, body.data?.sMsg, data = MusicDataConverter.toSearchMusicListData(body.data))
                } else {
                    MusicResult(-1002, body.data?.sMsg ?: "数据出错")
                }
            }
            return MusicResult(response.code(), response.message())
        } catch (e: Exception) {
            e.printStackTrace()
            return MusicResult(-1000, "Network unavailable.")
        }
    }

    @SuppressLint("CheckResult")
    override fun uploadFile(filepath: String, listener: MSUploadListener) {
        // The upload runs on the IO scheduler and its events arrive on the main thread.
        // lastElement().toSingle() keeps only the final progress event, whose filePath and url go
        // to onSuccess. An upload that emits no event ends in the error branch instead.
        AliyunUploader.uploadFileWithProgress(filepath)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Cancellation is polled on every progress event; throwing here ends the
                    // stream through the error handler, which then stays silent.
                    if (listener.isCancel()) {
                        throw CancelledException()
                    }
                    // Gives a fraction in 0..1, so 512 of 2048 bytes reports 0.25. The float
                    // division yields NaN or infinity on a zero total rather than throwing.
                    listener.onProgress(it.currSize.toFloat() / it.totalSize)
                }
                .lastElement()
                .toSingle()
                .subscribe({
                    listener.onSuccess(it.filePath, it.url)
                }, {
                    // A cancellation is not reported as a failure
                    if (it !is CancelledException) {
                        listener.onFailed(-1088, "Network error", it)
                    }
                })
    }

    /**
     * Serves as a marker that lets the error handler tell a listener cancel apart from a real
     * failure.
     */
    class CancelledException : Exception("operation has been cancelled")
}
