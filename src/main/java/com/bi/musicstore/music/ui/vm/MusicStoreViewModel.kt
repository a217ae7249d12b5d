/*
 * Turns repository results into LiveData for the music-store screens. Each fetch method creates a
 * fresh LiveData, launches a coroutine in viewModelScope and posts the outcome once. Category
 * fetches post only on success. List and search fetches post an MSLoadStatus success or error. The
 * instance stays registered with Sly from construction until onCleared.
 */
package com.bi.musicstore.music.ui.vm

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.ui.repo.MusicStoreRepository
import com.bi.musicstore.music.utils.MSLoadStatus
import kotlinx.coroutines.launch
import tv.athena.core.sly.Sly

class MusicStoreViewModel(app: Application) : MSBaseViewModel(app) {

    private val mRepository: MusicStoreRepository = MusicStoreRepository()

    /**
     * Paired with the unSubscribe in onCleared, so Sly does not keep the view model registered
     * after it is cleared.
     */
    init {
        Sly.subscribe(this)
    }

    /**
     * Callers must observe the returned LiveData. On a null result, a negative code or null data,
     * nothing is ever posted.
     */
    fun fetchCategory(): LiveData<List<MusicCategory>> {
        val liveData = MutableLiveData<List<MusicCategory>>()

        viewModelScope.launch {
            val fetchCategory = mRepository.fetchCategory()
            val categoryList = fetchCategory?.data
            // A missing result counts as code -1, which fails the check below. A code of 0 passes.
            val resultCode = fetchCategory?.code ?: -1
            if (resultCode >= 0 && categoryList != null) {
                liveData.postValue(categoryList)
            }
        }

        return liveData
    }

    fun fetchMusicList(categoryId: Int, nextCursor: Long?): LiveData<MSLoadStatus<MusicListData>> {
        val liveData = MutableLiveData<MSLoadStatus<MusicListData>>()
        viewModelScope.launch {
            val result = mRepository.fetchMusicList(categoryId, nextCursor)
            val musicListData = result?.data
            // A missing result yields -49, which fails the check and shows up in the error
            // message.
            val resultCode = result?.code ?: -49
            if (resultCode >= 0 && musicListData != null) {
                // Rebuilt with the requested categoryId, so observers can tell which category the
                // page belongs to.
                liveData.postValue(
                    MSLoadStatus.success(
                        MusicListData(
                            musicListData.dataList,
                            categoryId,
                            musicListData.nextCursor,
                            musicListData.isEnd
                        )
                    )
                )
            } else {
                // For example, a null result gives the message "Unknown Error(-49)". The error
                // carries a MusicListData holding only the categoryId.
                val errorMessage = result?.msg ?: "Unknown Error"
                liveData.postValue(
                    MSLoadStatus.error(
                        "$errorMessage($resultCode)",
                        MusicListData(categoryId = categoryId)
                    )
                )
            }
        }

        return liveData
    }

    fun searchMusicList(searchKeyword: String, nextCursor: Long?): LiveData<MSLoadStatus<MusicListData>> {
        val liveData = MutableLiveData<MSLoadStatus<MusicListData>>()
        viewModelScope.launch {
            val result = mRepository.searchMusic(searchKeyword, nextCursor)
            val musicListData = result?.data
            val resultCode = result?.code ?: -49
            if (resultCode >= 0 && musicListData != null) {
                // Search results are tagged with categoryId -99 in both the success and error
                // paths, in place of a requested category.
                liveData.postValue(
                    MSLoadStatus.success(
                        MusicListData(
                            musicListData.dataList,
                            -99,
                            musicListData.nextCursor,
                            musicListData.isEnd
                        )
                    )
                )
            } else {
                val errorMessage = result?.msg ?: "Unknown Error"
                liveData.postValue(
                    MSLoadStatus.error(
                        "$errorMessage($resultCode)",
                        MusicListData(categoryId = -99)
                    )
                )
            }
        }

        return liveData
    }

    override fun onCleared() {
        super.onCleared()
        Sly.unSubscribe(this)
    }
}
