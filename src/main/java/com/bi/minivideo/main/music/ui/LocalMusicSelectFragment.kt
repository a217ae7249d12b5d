/*
 * Screen that lists local music, plays previews and uploads a chosen track. After the view is
 * created it reads the list synchronously from IMusicStoreCore. It also reacts to Sly messages
 * that replace the list or change play state, with subscription tied to the view's lifetime.
 * Tapping play toggles playback and copies the new state into the adapter and both store caches.
 * Tapping a row uploads the file to OSS and then posts its metadata through MusicUploadService,
 * under one progress dialog. Cancelling that dialog disposes the shared CompositeDisposable, which
 * ends whichever upload stage is running.
 */
package com.bi.minivideo.main.music.ui

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bi.basesdk.oss.OssFileUploader
import com.bi.basesdk.upload.MusicFileMeta
import com.bi.basesdk.upload.MusicUploadService
import com.bi.baseui.basecomponent.BaseLinkFragment
import com.bi.baseui.dialog.ProgressLoadingDialog
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.edit.EditActivity
import com.bi.minivideo.main.event.LocalMusicListEvent
import com.bi.minivideo.main.event.MusicInfoStateEvent
import com.bi.minivideo.main.event.MusicPlayStateEvent
import com.bi.minivideo.main.music.core.IMusicStoreClient
import com.bi.minivideo.main.music.core.IMusicStoreCore
import com.bi.minivideo.main.uploadedmusic.UploadedMusicAccessor
import com.bi.utils.HiidoReporter
import com.trello.rxlifecycle3.android.FragmentEvent
import com.yy.mobile.util.log.MLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.toast.ToastUtil
import java.io.File

/**
 * @Description 本地音乐选择主界面
 */
class LocalMusicSelectFragment : BaseLinkFragment(), MusicSelectCallback {

    private lateinit var recyclerView: RecyclerView
    /**
     * The adapter is built with the fragment as its listener, which is how onPlayClick and
     * onItemClick get called. It lives as long as the fragment, not the view, and is released in
     * onDestroyView.
     */
    private val musicAdapter = MusicListAdapter().apply {
        setListener(this@LocalMusicSelectFragment)
    }
    /**
     * Created lazily by showLoading and reused for every later upload.
     */
    private var loadingDialog : ProgressLoadingDialog? = null
    /**
     * Holds the subscriptions of the running upload so dialog cancel can stop them. A disposed
     * CompositeDisposable disposes anything added to it, so each upload stage swaps in a fresh one
     * before adding.
     */
    private var disposables = CompositeDisposable()
    private var maxCount = 2

    companion object LocalMusicSelectFragmentFactory {
        @JvmStatic
        fun newInstance(): LocalMusicSelectFragment {
            return LocalMusicSelectFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_local_select_music, container, false)
        initViews(rootView)
        Sly.subscribe(this)
        return rootView
    }

    private fun initViews(root: View) {
        recyclerView = root.findViewById(R.id.recycler_view)
        recyclerView.adapter = musicAdapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)

        root.findViewById<View>(R.id.left_bar).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Unsubscribes before releasing the adapter, so no late play-state message reaches a released
     * adapter.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Sly.unSubscribe(this)
        musicAdapter.release()
    }

    override fun onPause() {
        super.onPause()
        musicAdapter.pause()
    }

    /**
     * Loading waits for this callback because showNoData is passed `view`, which is still null
     * while onCreateView runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadLocalMusicList()
    }

    private fun loadLocalMusicList() {
        // A synchronous call on the main thread. The `!!` throws if no IMusicStoreCore service is
        // registered.
        val musicList = Axis.getService(IMusicStoreCore::class.java)!!.getLocalMusicList(2000, Long.MAX_VALUE, true)
        showMusicList(musicList)
    }

    /**
     * Clears any earlier status view first, so an old no-data view disappears once a non-empty
     * list arrives. An empty list shows the no-data view.
     */
    private fun showMusicList(musicList : List<MusicInfo2>){
        hideStatus()
        musicAdapter.setData(musicList)
        if (musicAdapter.itemCount == 0) {
            showNoData(view, R.drawable.none_list, getString(R.string.music_local_no_data))
        }
    }

    @MessageBinding
    fun onRequestLocalMusicList(eventObj: LocalMusicListEvent) {
        showMusicList(eventObj.musicList)
    }

    @MessageBinding
    fun refreshMusicInfoState(musicInfoStateEvent: MusicInfoStateEvent) {
        KLog.debug("LocalMusicSelectFragment", "refreshMusicInfoState args:%s", musicInfoStateEvent)
    }

    /**
     * Applies the state to the adapter first. Then, if the id is still listed, it writes that
     * item's state into both store caches. An unknown id changes only the adapter call.
     */
    @MessageBinding
    fun resetMusicPlayState(busEventArgs: MusicPlayStateEvent) {
        val musicId = busEventArgs.musicId
        val playState = busEventArgs.playState
        MLog.info("LocalMusicSelectFragment", "resetMusicState... musicId[$musicId], playState[$playState]")
        musicAdapter.setPlayState(musicId, playState)
        // 更新缓存音乐信息
        musicAdapter.findMusicById(musicId)?.let {
            Axis.getService(IMusicStoreCore::class.java)!!
                .updateCacheMusicInfoPlayState(it)
            Axis.getService(IMusicStoreCore::class.java)!!
                .updateLocalMusicInfoPlayState(it)
        }
    }

    /**
     * Toggles: an old PLAY becomes STOP, and any other old state becomes PLAY. For example, STOP
     * leads to playMusic(path, true). The MusicInfoStateEvent posted at the end also reaches this
     * fragment's refreshMusicInfoState. An id missing from the adapter only logs.
     */
    override fun onPlayClick(musicId: Long, oldPlayState: IMusicStoreClient.PlayState) {
        musicAdapter.findMusicById(musicId)?.let {
            val newPlayState = if (oldPlayState == IMusicStoreClient.PlayState.PLAY) IMusicStoreClient.PlayState.STOP else IMusicStoreClient.PlayState.PLAY
            it.playState = newPlayState
            musicAdapter.refreshItem(musicId)
            musicAdapter.setPlayState(musicId, newPlayState)
            Axis.getService(IMusicStoreCore::class.java)!!
                .playMusic(it.musicPath, newPlayState == IMusicStoreClient.PlayState.PLAY)
            Axis.getService(IMusicStoreCore::class.java)!!
                .updateCacheMusicInfoPlayState(it)
            Axis.getService(IMusicStoreCore::class.java)!!
                .updateLocalMusicInfoPlayState(it)
            Sly.postMessage(MusicInfoStateEvent(false))
        } ?: KLog.info("LocalMusicSelectFragment", "playMusicItem get music null by id:%d", musicId)
    }

    override fun onItemClick(music: MusicInfo2) {
        // With no network, nothing is shown and no upload starts.
        if (!checkNetwork()) {
            return
        }
        uploadMusic(music)
    }

    /**
     * 上传音乐文件
     *
     * @param music
     */
    @SuppressLint("CheckResult")
    private fun uploadMusic(music: MusicInfo2) {

        // The dialog is shown and reset to zero before subscribing, so progress updates always
        // have a dialog to write to.
        showLoading()
        // bindUntilEvent(DESTROY) ends the stream when the fragment is destroyed. doOnSubscribe
        // registers the stream so dialog cancel can stop it.
        OssFileUploader(listOf(File(music.musicPath)), false).upload().compose(bindUntilEvent(FragmentEvent.DESTROY)).doOnSubscribe { d ->
            if (disposables.isDisposed) {
                disposables = CompositeDisposable()
            }
            disposables.add(d)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ ossObjectResult ->
                if (ossObjectResult.isFinished) {
                    hideLoading()
                    // oss 文件上传完毕  下一步上传 个人录音 接口
                    uploadMusicInfo(music, ossObjectResult.infos.first().uploadedUrl)
                    KLog.info("LocalMusicSelectFragment", "uploadMusic finished")
                } else if (ossObjectResult.progress >= 0) {
                    // 上传进度最多 90%
                    loadingDialog?.setProgress(0.9f * ossObjectResult.progress / 100)
                }
                if (RuntimeInfo.isDebuggable) {
                    KLog.debug("LocalMusicSelectFragment", "uploadMusicFile progress:%d", ossObjectResult.progress)
                }
            }, { throwable ->
                KLog.error("LocalMusicSelectFragment", "uploadMusic ", throwable)
                hideLoading()
                ToastUtil.showToast(R.string.upload_music_failed)
                reportUploadEvent(false)
            })
    }

    /**
     * 上传音乐信息到音乐服务端
     *
     * @param music       音乐信息
     * @param musicUrl    音乐上传到oss的url
     */
    @SuppressLint("CheckResult")
    private fun uploadMusicInfo(music: MusicInfo2, musicUrl: String?) {
        // A null URL is sent as an empty string, and the duration is widened to Long.
        val params = MusicFileMeta(
            music.musicPath, musicUrl?: "", music.musicDuration.toLong(), "",
            music.name, ""
        )
        // Uses the same disposable handling as uploadMusic, so dialog cancel also stops this
        // stage.
        MusicUploadService.upload(params).compose(bindUntilEvent(FragmentEvent.DESTROY)).doOnSubscribe { d ->
            if (disposables.isDisposed) {
                disposables = CompositeDisposable()
            }
            disposables.add(d)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result) {
                    loadingDialog?.setProgress(1f)
                    UploadedMusicAccessor.save(params, music.imgUrl ?: "")
                    // 处理成功的业务
                    activity?.onBackPressed()
                    ToastUtil.showToast(R.string.upload_music_success)
                    reportUploadEvent(true)
                } else {
                    ToastUtil.showToast(R.string.upload_music_failed)
                    reportUploadEvent(false)
                }
                hideLoading()
            }, { throwable ->
                hideLoading()
                ToastUtil.showToast(R.string.upload_music_failed)
                KLog.error("LocalMusicSelectFragment", "uploadMusicInfo ", throwable)
                reportUploadEvent(false)
            })
    }

    /**
     * key1 is "1" for success and "2" for failure. key2 and key3 carry EditActivity's current
     * report source and id.
     */
    private fun reportUploadEvent(result: Boolean) {
        HiidoReporter.reportEvent(
            "14107",
            "0002",
            mapOf(
                "key1" to if (result) "1" else "2",
                "key2" to EditActivity.getReportSource().toString(),
                "key3" to EditActivity.getReportId().toString()
            )
        )
    }

    /**
     * The cancel listener is attached only once, when the dialog is first built. Text and progress
     * are reset on every call, so a reused dialog never shows the previous upload's progress.
     */
    override fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = ProgressLoadingDialog.Builder().build()
            loadingDialog!!.setDialogListener(object : ProgressLoadingDialog.DialogListener {
                override fun onCancel() {
                    //取消上传
                    disposables.dispose()
                    hideLoading()
                }

                override fun onDismiss() {
                }
            })
        }
        loadingDialog!!.setText(getString(R.string.str_app_try_loading))
        loadingDialog!!.setProgress(0f)
        loadingDialog!!.showDialog(this, "ProgressLoadingDialog")
    }

    /**
     * Does nothing if the dialog was never created.
     */
    override fun hideLoading() {
        loadingDialog?.hideDialog()
    }
}
