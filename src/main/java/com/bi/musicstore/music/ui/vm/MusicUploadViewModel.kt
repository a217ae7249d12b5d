/*
 * Uploads a music file through MusicStoreRepository, then posts the item with the URL the upload
 * returns, and reports each stage as an MSLoadStatus on postLoadStatus. uploadMusic starts the
 * upload with a listener that posts progress and failures and, on success, passes the URL to
 * postMusic. postMusic runs the post call in viewModelScope and posts the final success or error.
 * cancelPost and onCleared stop the current upload by setting the flag that its listener's
 * isCancel reads.
 */
package com.bi.musicstore.music.ui.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bi.musicstore.music.MSUploadListener
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicResult
import com.bi.musicstore.music.PostData
import com.bi.musicstore.music.ui.repo.MusicStoreRepository
import com.bi.musicstore.music.utils.MSLoadStatus
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

internal class MusicUploadViewModel(application: Application) : MSBaseViewModel(application) {

    private val mRepository: MusicStoreRepository = MusicStoreRepository()

    /**
     * Written with value on the calling thread in uploadMusic and cancelPost, and with postValue
     * from the listener callbacks and the coroutine, since postValue may be called from any
     * thread.
     */
    val postLoadStatus = MutableLiveData<MSLoadStatus<Any>>()

    /**
     * Holds the flag of the most recent upload; each uploadMusic call replaces it, so cancelPost
     * and onCleared only reach the latest upload.
     */
    private var shouldCancelled = AtomicBoolean(false)

    fun uploadMusic(item: MusicItem) {

        // A new call is dropped while the last status is start (3) or loading (1).
        if (postLoadStatus.value?.status == 1 || postLoadStatus.value?.status == 3) {
            return
        }
        postLoadStatus.value = MSLoadStatus.start()
        // Each upload has its own flag, so cancelling one stops only that one.
        val cancelled = AtomicBoolean(false)
        shouldCancelled = cancelled

        // musicPath must be non-null here, or the !! throws after the status has already been set
        // to start.
        mRepository.uploadFile(item.musicPath!!, object : MSUploadListener {
            override fun isCancel(): Boolean {
                return cancelled.get()
            }

            override fun onFailed(code: Int, message: String?, throwable: Throwable?) {
                throwable?.printStackTrace()
                // The code is appended with no separator, so code 500 gives "Failed to upload
                // file.500".
                postLoadStatus.postValue(MSLoadStatus.error("Failed to upload file." + code))
            }

            override fun onProgress(progress: Float) {
                postLoadStatus.postValue(MSLoadStatus.loading(progress))
            }

            override fun onSuccess(filepath: String, url: String) {
                // No status is posted here; the last loading status stays until postMusic posts
                // its result.
                postMusic(item, url)
            }

        })
    }


    private fun postMusic(item: MusicItem, uploadUrl: String) {
        viewModelScope.launch {
            val result: MusicResult<PostData>? = mRepository.postMusic(item, uploadUrl)
            val data: PostData? = result?.data
            // A null result counts as code -49, which is negative, so it always takes the error
            // branch.
            val code: Int = result?.code ?: -49
            // Success needs a non-negative code and non-null data; code 0 with null data still
            // gives an error such as "msg(0)".
            if (code >= 0 && data != null) {
                postLoadStatus.postValue(MSLoadStatus.success())
            } else {
                // With a null result this gives "Unknown Error(-49)".
                postLoadStatus.postValue(MSLoadStatus.error((result?.msg ?: "Unknown Error") + "(" + (result?.code ?: -49) + ")"))
            }
        }
    }

    fun cancelPost() {
        shouldCancelled.set(true)
        // Ends the cancelled upload's start or loading status, so that a new upload is not dropped.
        postLoadStatus.value = MSLoadStatus.cancel()
    }

    override fun onCleared() {
        super.onCleared()

        // Stops the running upload when the ViewModel goes away; a postMusic coroutine in
        // viewModelScope is cancelled with the scope.
        shouldCancelled.set(true)
    }
}
