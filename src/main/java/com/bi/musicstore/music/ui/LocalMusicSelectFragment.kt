/*
 * Shows the device's local music list, plays or stops a tapped track, and uploads a chosen track
 * in two steps. The list comes from the music store core when the view is created and is replaced
 * whenever a LocalMusicListEvent arrives over Sly. Play toggles go to the adapter first and then
 * to the core, which plays the file and records the new play state. An upload sends the file
 * through OssUploader, then registers its metadata with MusicUploader. One loading dialog and one
 * shared CompositeDisposable span both steps, so cancelling the dialog stops whichever step is
 * running.
 */
package com.bi.musicstore.music.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.minivideo.main.music.core.IMusicStoreClient
import com.bi.minivideo.main.music.core.IMusicStoreCore
import com.bi.baseapi.music.service.IUploadedMusicService
import com.bi.basesdk.upload.MusicFileMeta
import com.bi.minivideo.main.music.ui.MusicInfo2
import com.bi.basesdk.hiido.IHiidoStatisticCore
import com.bi.basesdk.login.LoginHelper
import com.bi.basesdk.oss.OssUploader
import com.bi.basesdk.upload.MusicUploader
import com.bi.baseui.basecomponent.BaseLinkFragment
import com.bi.baseui.widget.LoadingDialog
import com.bi.musicstore.R
import com.bi.musicstore.music.event.LocalMusicListEvent
import com.bi.musicstore.music.event.MusicInfoStateEvent
import com.bi.musicstore.music.event.MusicPlayStateEvent
import com.trello.rxlifecycle3.android.FragmentEvent
import com.yy.mobile.util.log.MLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.toast.ToastUtil

class LocalMusicSelectFragment : BaseLinkFragment(), LocalMusicActionListener {

    private lateinit var recyclerView: RecyclerView
    /**
     * The adapter reports item clicks back to this fragment through listener, which lands in
     * playMusicItem and onUploadClick.
     */
    private val adapter = LocalSelectMusicAdapter().apply {
        listener = this@LocalMusicSelectFragment
    }
    private var loadingDialog: LoadingDialog? = null
    /**
     * Holds the subscriptions of both upload steps so the dialog's cancel button can stop them
     * together; it is replaced once disposed.
     */
    private var disposables: CompositeDisposable = CompositeDisposable()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val frag = inflater.inflate(R.layout.fragment_local_select_music, container, false)
        initViews(frag)

        // Paired with unSubscribe in onDestroyView, so a recreated view registers only once.
        Sly.subscribe(this)

        return frag
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Sly.unSubscribe(this)
        // Called after unsubscribing, so no later play-state event can set an item playing again.
        adapter.resetPlay()
    }

    override fun onPause() {
        super.onPause()
        // Stops audio whenever the fragment leaves the foreground; the items' play state is reset
        // only in onDestroyView.
        adapter.stopPlayback()
    }

    /**
     * Replaces the whole list with the one in the event, and shows the empty view if that list is
     * empty.
     */
    @MessageBinding
    fun onRequestLocalMusicList(args: LocalMusicListEvent) {
        showMusicList(args.musicList)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadLocalMusicList()
    }

    fun refreshMusicInfoState(args: MusicInfoStateEvent) {
        KLog.debug("LocalMusicSelectFragment", "refreshMusicInfoState args:%s", args)
    }

    /**
     * Applies a play state that comes from outside, then copies it into the core's cached and
     * local records; if the id is not in the list, only the adapter call runs.
     */
    @MessageBinding
    fun resetMusicPlayState(busEventArgs: MusicPlayStateEvent) {
        val musicId = busEventArgs.musicId
        val playState = busEventArgs.playState
        MLog.info("LocalMusicSelectFragment","resetMusicState... musicId[$musicId], playState[$playState]")
        adapter.playItem(musicId, playState)
        val findedItem = adapter.findItemById(musicId)
        if (findedItem != null) {
            Axis.getService(IMusicStoreCore::class.java)!!.updateCacheMusicInfoPlayState(findedItem)
            Axis.getService(IMusicStoreCore::class.java)!!.updateLocalMusicInfoPlayState(findedItem)
        }

    }


    private fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.apply {
            adapter = this@LocalMusicSelectFragment.adapter
            layoutManager = LinearLayoutManager(context)
        }

        view.findViewById<View>(R.id.left_bar).setOnClickListener { activity?.onBackPressed() }
    }

    /**
     * Receives the item's current state and switches it: PLAY becomes STOP and any other state
     * becomes PLAY. The item is also selected, playback starts or stops, and the core records the
     * new state.
     */
    override fun playMusicItem(musicId: Long, playState: IMusicStoreClient.PlayState) {
        val localMusicInfo = adapter.findItemById(musicId)
        if (localMusicInfo != null) {
            val changePlayState = if (playState == IMusicStoreClient.PlayState.PLAY) {
                IMusicStoreClient.PlayState.STOP
            } else {
                IMusicStoreClient.PlayState.PLAY
            }
            localMusicInfo.playState = changePlayState
            adapter.selectItem(musicId)
            adapter.playItem(musicId, changePlayState)
            Axis.getService(IMusicStoreCore::class.java)!!.playMusic(localMusicInfo.musicPath,
                    (changePlayState == IMusicStoreClient.PlayState.PLAY))
            Axis.getService(IMusicStoreCore::class.java)!!.updateCacheMusicInfoPlayState(localMusicInfo)
            Axis.getService(IMusicStoreCore::class.java)!!.updateLocalMusicInfoPlayState(localMusicInfo)
            // This fragment also receives the event through its binder, where
            // refreshMusicInfoState only logs it.
            Sly.postMessage(MusicInfoStateEvent(false))
        } else {
            KLog.info("LocalMusicSelectFragment", "playMusicItem get music null by id:%d", musicId)
        }
    }

    override fun onUploadClick(music: MusicInfo2) {
        // Ignores upload clicks that arrive while the fragment is not active.
        if (!isFragmentActive) {
            return
        }
        uploadMusicFile(music)
    }

    private fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    /**
     * Creates the dialog once and reuses it; each call resets the message and sets progress back
     * to 0.
     */
    private fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(activity).apply {
                setOnCancelClickListener {
                    // Disposing the composite cancels any upload step that is running; the next
                    // doOnSubscribe then creates a new composite.
                    disposables.dispose()
                    dismissLoading()
                }
            }
        }
        loadingDialog!!.apply {
            setMessage(R.string.str_app_try_loading)
            setProgress(0)
            show()
        }
    }

    private fun onUploadStateChanged(uploadSuccess: Boolean) {
    }

    @SuppressLint("CheckResult")
    private fun uploadMusicFile(music: MusicInfo2) {
        showLoading()
        val ossUploader = OssUploader(listOf(File(music.musicPath)))
        ossUploader.upload()
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .doOnSubscribe {
                    // A disposed CompositeDisposable disposes anything added to it at once, so a
                    // new one is needed after a cancel.
                    if (disposables.isDisposed) {
                        disposables = CompositeDisposable()
                    }
                    disposables.add(it)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // The finished event is checked first and does not update the bar; progress
                    // below zero is ignored. Example: 50 is shown as 45, because the file step
                    // uses only 0–90 and the last 10 belongs to the metadata step.
                    when {
                        it.isFinished -> {
                            // Only one file is uploaded, so the first entry holds its URL.
                            uploadMusicInfo(music, it.getUrl().first().getUploadUrl())
                            KLog.info("LocalMusicSelectFragment", "uploadMusic finished")
                        }
                        (it.getProgress() >= 0) -> {
                            // File upload fills the first 90% of the progress
                            loadingDialog?.setProgress((it.getProgress() * 0.9).toInt())
                        }
                    }
                    if (RuntimeInfo.isDebuggable) {
                        KLog.debug("LocalMusicSelectFragment", "uploadMusicFile progress:%d", it.getProgress())
                    }
                }, Consumer {
                    // A failed file upload ends the process here: the dialog closes and
                    // uploadMusicInfo is not called.
                    KLog.error("LocalMusicSelectFragment", "uploadMusic ", it)
                    dismissLoading()
                    ToastUtil.showToast(R.string.upload_music_failed)
                    onUploadStateChanged(false)
                })
    }

    @SuppressLint("CheckResult")
    private fun uploadMusicInfo(music: MusicInfo2, uploadUrl: String?) {
        // A null upload URL and a missing statistics service both become empty strings here.
        val fileMeta = MusicFileMeta(
                music.musicPath,
                uploadUrl ?: "",
                music.musicDuration,
                "",
                music.name,
                "",
                LoginHelper.getUserId(),
                Axis.getService(IHiidoStatisticCore::class.java)?.getHdid() ?: "")
        MusicUploader.upload(fileMeta)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .doOnSubscribe {
                    if (disposables.isDisposed) {
                        disposables = CompositeDisposable()
                    }
                    disposables.add(it)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // On success the track is stored in the uploaded-music service together with
                    // its cover URL, and the screen closes with a back press.
                    if (it) {
                        loadingDialog?.setProgress(100)
                        Axis.getService(IUploadedMusicService::class.java)?.insert(fileMeta, music.imgUrl)
                        activity?.onBackPressed()
                        ToastUtil.showToast(R.string.upload_music_success)
                        onUploadStateChanged(true)
                    } else {
                        ToastUtil.showToast(R.string.upload_music_failed)
                        onUploadStateChanged(false)
                    }
                    // Runs after both outcomes, so the dialog closes whether the result is true or
                    // false.
                    dismissLoading()
                }, {
                    dismissLoading()
                    ToastUtil.showToast(R.string.upload_music_failed)
                    KLog.error("LocalMusicSelectFragment", "uploadMusicInfo ", it)
                    onUploadStateChanged(false)
                })

    }

    private fun loadLocalMusicList() {
        val musicList = Axis.getService(IMusicStoreCore::class.java)!!.getLocalMusicList(2000, Long.MAX_VALUE, true)
        showMusicList(musicList)
    }

    private fun showMusicList(musicList: List<MusicInfo2>) {
        // Hides first, so an empty view from an earlier empty list does not stay once items
        // arrive.
        hideEmptyView()
        adapter.setItems(musicList)
        if (adapter.itemCount == 0) {
            showEmptyView(view, R.drawable.bg_null_music, getString(R.string.music_local_no_data))
        }
    }

    companion object {
        @JvmStatic
        fun createInstance() = LocalMusicSelectFragment()
    }

}
