/*
 * Loads local music within a duration range through MusicLocalRepository and publishes the list on
 * localMusicListLiveData.
 */
package com.bi.musicstore.music.ui.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.ui.repo.MusicLocalRepository
import kotlinx.coroutines.launch

class MusicLocalViewModel(appContext: Application) : MSBaseViewModel(appContext) {

    private val mRepository = MusicLocalRepository(appContext)

    val localMusicListLiveData = MutableLiveData<List<MusicItem>>()

    fun loadLocalMusic(minDurationMs: Long, maxDurationMs: Long) {
        viewModelScope.launch {
            val listData = mRepository.queryLocalMusic(minDurationMs, maxDurationMs)
            // postValue hands the list to the main thread. The same LiveData is reused, so each
            // load replaces the previous list.
            localMusicListLiveData.postValue(listData)
        }
    }
}
