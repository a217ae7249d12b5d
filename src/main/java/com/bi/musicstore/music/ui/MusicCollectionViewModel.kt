/*
 * Keeps the user's favorite-music list in memory and exposes it through LiveData, loading it page
 * by page and applying collect or uncollect actions. loadFavoriteList fetches a page on an IO
 * thread and handles the result on the main thread. It appends to musicList and advances
 * nextCursor, and a null cursor restarts from the first page. collectMusic sends the action to the
 * server, updates the local list, and broadcasts a MusicCollectionEvent over Sly. Other instances
 * apply that event through onMusicCollectionEvent. All Rx subscriptions go into one
 * CompositeDisposable, and onCleared disposes it and unsubscribes from Sly.
 */
package com.bi.musicstore.music.ui

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bi.baseapi.music.service.CollectResult
import com.bi.basesdk.http.HttpResult
import com.bi.minivideo.main.music.ui.MusicInfo2
import com.bi.basesdk.login.LoginHelper
import com.bi.baseui.utils.ToastUtil
import com.bi.musicstore.R
import com.bi.musicstore.music.MusicReporter
import com.bi.musicstore.music.repo.MusicBeatConfigRepo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

class MusicCollectionViewModel() : ViewModel() {
    private var isLoading: Boolean = false // 网络请求是否正在loading
    /**
     * Null means the next request starts from the first page, sent as cursor 0.
     */
    private var nextCursor: Long? = null // 分页加载下一页id
    private val disposables = CompositeDisposable() // Rxjava 订阅集合

    val musicListLiveData = MutableLiveData<MusicListState>() // 列表数据
    val errorLiveData = MutableLiveData<Throwable>() // 报错内容
    private val hasMoreLiveData = MutableLiveData<Boolean>() // 是否有更多
    val removedMusicIdLiveData = MutableLiveData<Long>() // 移除的音乐

    private val musicList = mutableListOf<MusicInfo2>() // 音乐数据源
    private var hasMore = true // 是否有更多
    /**
     * Each instance gets its own tag, used to tell events that carry this tag apart from those
     * that don't.
     */
    private val sourceTag = toString() // 调用来源

    @SuppressLint("CheckResult")
    private fun loadFavoriteList() {
        // Only one page request may be in flight, so repeated scroll triggers are dropped until
        // doFinally clears the flag.
        if (isLoading) {
            KLog.info(TAG, "getFavoriteListRemote is requesting")
            return
        }
        isLoading = true
        // Requests 20 items per page for the logged-in uid.
        MusicBeatConfigRepo.getSingleton()
            .getFavoriteList(nextCursor ?: 0L, LoginHelper.getUid(), 20)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .doFinally {
                isLoading = false
                KLog.info(TAG, "getFavoriteListRemote end")
            }
            .subscribe({
                // A null cursor marks a first-page load, so the old list is dropped before the new
                // page is appended.
                nextCursor ?: run {
                    musicList.clear()
                    hasMore = false
                }
                musicList.addAll(it.musicList)
                hasMore = !it.isEnd
                // The first flag is read before nextCursor is replaced, so it is true only when
                // this page was appended to earlier ones. For example, after a refresh it is
                // false, and on the next loadMore it is true.
                musicListLiveData.value =
                    MusicListState(nextCursor != null, !it.isEnd, it.musicList)
                nextCursor = it.nextCursor
                KLog.info(TAG, "getFavoriteList size:%s", it.musicInfoViews)
            }, {
                this@MusicCollectionViewModel.errorLiveData.value = it
                KLog.error(TAG, "getFavoriteList", it)
            })
    }

    //是否有更多
    fun canLoadMore(): Boolean {
        // Paging stops when the server reported the end or the user is not logged in.
        return hasMore && LoginHelper.isLogin()
    }

    // 取消订阅
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
        Sly.unSubscribe(this)
    }

    @MessageBinding
    fun onMusicCollectionEvent(event: MusicCollectionEvent) {
        KLog.info(TAG, "onMusicCollectionEvent ")
        // Only events whose source differs from this instance's tag are applied.
        if (event.source != sourceTag) {
            removeMusicFromList(event.musicId, event.isCollect)
        }
    }

    // 加载更多
    fun loadMore() {
        loadFavoriteList()
    }

    // 移除收藏&取消的的音乐
    private fun removeMusicFromList(musicId: Long, isCollect: Boolean) {
        if (musicList.isNotEmpty()) {
            val index = musicList.indexOfFirst { musicId == it.id }
            if (index != -1) {
                musicList.removeAt(index)
            }
        }
        // A newly collected item is not in the loaded pages, so hasMore is set to true, which lets
        // refreshList(false) reload from the start. An uncollect publishes the id instead, so the
        // UI can remove that row.
        if (isCollect) {
            hasMore = true
            hasMoreLiveData.value = hasMore
        } else {
            removedMusicIdLiveData.value = musicId
        }
    }

    // 收藏&取消操作
    @SuppressLint("CheckResult")
    fun collectMusic(musicId: Long, isCollect: Boolean) {
        KLog.info(TAG, "collect musicId:%d isCollect:%b", musicId, isCollect)
        if (isCollect) {
            MusicReporter.reportCollect(musicId.toString(), 1.toString())
        }
        MusicBeatConfigRepo.getSingleton()
            .userCollect(musicId, if (isCollect) 1 else 0)
            .map(object : Function<HttpResult<CollectResult>, CollectResult> {
                override fun apply(t: HttpResult<CollectResult>): CollectResult {
                    return t.data
                }
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribe(
                {
                    // Runs only after the server call succeeds, so a failed call leaves the list
                    // unchanged and only shows the failure toast.
                    removeMusicFromList(musicId, isCollect)
                    Sly.postMessage(MusicCollectionEvent(musicId, isCollect))
                    KLog.info(TAG, "collect music action:%b id:%d", it.action, it.musicId)
                    showFavorResult(isCollect, true)
                },
                {
                    KLog.error(TAG, "collect ", it)
                    showFavorResult(isCollect, false)
                })
    }

    // toast 结果
    private fun showFavorResult(isCollect: Boolean, success: Boolean) {
        if (isCollect) {
            ToastUtil.showToast(if (success) R.string.favor_music_success else R.string.favor_music_failed)
        } else {
            ToastUtil.showToast(if (success) R.string.unfavor_music_success else R.string.unfavor_music_failed)
        }
    }

    // 刷新列表
    fun refreshList(isRefresh: Boolean) {
        // A true value always reloads from the first page. A false value first republishes the
        // cached list with both flags false, then reloads from the start only while hasMore is
        // true.
        if (isRefresh) {
            nextCursor = null
            loadFavoriteList()
        } else {
            musicListLiveData.value = MusicListState(false, false, musicList.toList())
            if (hasMore) {
                nextCursor = null
                loadFavoriteList()
            }
        }
    }

    companion object {
        private const val TAG = "MusicCollectionViewModel"
    }

    init {
        Sly.subscribe(this)
    }
}
