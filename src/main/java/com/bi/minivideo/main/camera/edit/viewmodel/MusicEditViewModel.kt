/*
 * Holds the music picker state for video editing: the tab list, per-tab music lists in
 * musicDataMap, the list now shown in currentMusicList, and the chosen track. switchTab points
 * currentMusicList at a tab's list, first creating an empty one for a new tab. onMusicSelected
 * puts the pick in slot 1 of a list whose slot 0 is the no-music item. getPositionMusic resolves
 * currentPosition against these lists.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bi.minivideo.main.music.core.IMusicStoreCore
import com.bi.minivideo.main.camera.record.game.http.MusicInfo
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.record.game.http.EditMusicDataResult
import com.bi.musicstore.music.MusicItem
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.FileUtil
import com.yy.mobile.util.log.MLog
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

/**
 * @VideoEdit Music Model
 */
class MusicEditViewModel : ViewModel() {

    private var disposable = io.reactivex.disposables.CompositeDisposable()

    val musicTabs = MutableLiveData<MutableList<EditMusicDataResult.MusicTabInfo>>()
    @SuppressLint("UseSparseArrays")
    val musicDataMap = hashMapOf<Int, MutableLiveData<MutableList<MusicInfo>>>()
    /**
     * getPositionMusic treats -1 as no tab or no selection.
     */
    val currentPosition = CurrentPosition()
    var currentTabId = -1
        private set
    /**
     * Assigned in init; isCurrentTabLoaded treats a missing key as not loaded.
     */
    private var tabLoadedFlags: MutableMap<Int, Boolean>
    val currentMusicList = MutableLiveData<MutableList<MusicInfo>>()
    /**
     * initNoMusicItem gives it id -100, marks it selected and makes it the only item in
     * currentMusicList.
     */
    val noMusicItem = MusicInfo()
    var currentMusic: MusicInfo? = null
        private set
    @SuppressLint("UseSparseArrays")
    private val tabLoadTimes = hashMapOf<Int, Long>()

    data class CurrentPosition(var tabId: Int = -1, var position: Int = -1)

    /**
     * initNoMusicItem runs before the load calls, so currentMusicList already holds the no-music
     * item.
     */
    init {
        tabLoadedFlags = mutableMapOf()
        initNoMusicItem()
        loadMusicTabs() //음악탭요청
        loadMusicData(false, 0) //음악목록요청
    }

    private fun initNoMusicItem() {
        noMusicItem.id = -100
        noMusicItem.name = BasicConfig.getInstance().appContext.getString(R.string.edit_music_edit_view_no_music)
        noMusicItem.selected = true
        currentMusicList.value = mutableListOf(noMusicItem)
    }

    fun getCurrentMusicListValue(): MutableList<MusicInfo>? = currentMusicList.value
    fun getMusicTabsOrEmpty(): MutableList<EditMusicDataResult.MusicTabInfo> = musicTabs.value ?: mutableListOf()

    // 현재 탭이 로드 완료로 표시되어 있는지 여부
    fun isCurrentTabLoaded(): Boolean = tabLoadedFlags[currentTabId] == true

    /**
     * 현재 선택된 MusicInfo 얻기
     * 1. position == -1이면 아무것두...
     * 2. 기본 musicDataMap에서 data를 얻는다[currentPosition.tabId].[currentPosition.position]
     * 3. currentPosition.tabId가 -1이고 currentMusicList가 비어있지 않은경우 currentMusicList에서 얻기..
     */
    fun getPositionMusic(): MusicInfo? {
        return if (currentPosition.position == -1) {
            null
        } else {
            // A null currentMusicList counts as size -1, so the shown list is used only when tabId
            // is -1 and the list has items.
            if (currentPosition.tabId == -1 && ((currentMusicList.value?.size ?: -1) > 0)) {
                currentMusicList.value?.get(currentPosition.position)
            } else {
                // Bounds check: tabId 5 and position 2 with a two-item list give null.
                if (currentPosition.position < (musicDataMap[currentPosition.tabId]?.value?.size ?: 0))
                    musicDataMap[currentPosition.tabId]?.value?.get(currentPosition.position)
                else null
            }
        }
    }

    /**
     * Switch to Other Tab
     */
    fun switchTab(tabId: Int) {
        currentTabId = tabId
        // 선택된 tab에 대하여 값이 갱신되지 않은경우 load 진행
        if (!musicDataMap.containsKey(tabId)) {
            tabLoadTimes[tabId] = 0L
            musicDataMap[tabId] = MutableLiveData()
            val clearList = mutableListOf<MusicInfo>()
            musicDataMap[tabId]!!.value = clearList
            MLog.info(TAG, "clear tabId %s, mCurrentMusicList %s", tabId, clearList)
            loadMusicData(false, tabId)
        } else {
            if (musicDataMap[tabId]?.value?.size == 0) {
                MLog.info(TAG, "tab % size == 0")
                loadMusicData(false, tabId)
            } else
                MLog.info(TAG, "changeTab tabId %s, mCurrentMusicList %s", tabId, musicDataMap[tabId]!!.value)
        }
        // currentMusicList gets the same list instance that the tab's LiveData holds, not a copy.
        currentMusicList.value = musicDataMap[tabId]!!.value
    }

    /**
     * Music Select
     */
    fun onMusicSelected(musicInfo: MusicInfo) {
        // The first tab's id picks the path; -1 means there is no tab list, and the edit goes to
        // currentMusicList.
        val categoryId = musicTabs.value?.get(0)?.id ?: -1
        if (categoryId != -1) {
            val musicInfoList = musicDataMap[categoryId]?.value ?: mutableListOf()
            // With no earlier pick, or one item at most, the pick is inserted at index 1, after
            // noMusicItem is added if the list was empty; e.g. [none, A] becomes [none, pick, A].
            if (currentMusic == null || musicInfoList.size <= 1) {
                if (musicInfoList.isEmpty()) {
                    musicInfoList.add(noMusicItem)
                    KLog.warn(TAG, "MusicList isEmpty??")
                }
                musicInfoList.add(1, musicInfo)
                musicInfo.selected = true
                musicInfo.state = 2
                currentMusic = musicInfo
                noMusicItem.selected = false
            } else {
                currentMusic = musicInfo
                musicInfo.selected = true
                musicInfo.state = 2
                musicInfoList[1] = musicInfo
            }
            musicDataMap[categoryId]?.postValue(musicInfoList)
            currentMusicList.value = musicDataMap[currentTabId]?.value
        } else {
            if (currentMusic == null) {
                currentMusic = musicInfo
            }
            // Trace: picking m with [none] appends m, giving [none, m]; a later pick m2 finds m
            // and sets index 1, giving [none, m2].
            if (currentMusicList.value?.contains(currentMusic!!) == true) {
                if ((currentMusicList.value?.size ?: -1) > 1) {
                    currentMusicList.value?.set(1, musicInfo)
                }
            } else {
                currentMusicList.value?.add(currentMusic!!)
            }
            currentMusic = musicInfo
            musicInfo.selected = true
            noMusicItem.selected = false
            // Setting the same list again makes LiveData notify observers of the in-place change.
            currentMusicList.value = currentMusicList.value
        }
    }

    /**
     * Load Music Data
     */
    @SuppressLint("CheckResult")
    fun loadMusicData(isLoadMore: Boolean, tabId: Int) {}

    @SuppressLint("CheckResult")
    fun loadMusicTabs() {}

    /**
     * Type 1 looks in local music, 2 in uploaded music, and any other value in downloaded music;
     * the item is returned only if its musicPath file exists.
     */
    fun findMusicItem(musicId: Long, type: Int): MusicItem? {
        val musicItem: MusicItem? = when (type) {
            1 -> {
                Axis.getService(IMusicStoreCore::class.java)?.getLocalMusicInfo(musicId)
            }
            2 -> {
                Axis.getService(IMusicStoreCore::class.java)?.getUploadedMusicInfo(musicId)
            }
            else -> {
                Axis.getService(IMusicStoreCore::class.java)?.getDownloadedMusicInfo(musicId)
            }
        }
        musicItem?.let {
            if (FileUtil.isFileExist(it.musicPath))
                return it
            else
                return null
        }
        return null
    }

    companion object {
        private const val TAG = "MusicEditViewModel"
    }
}
