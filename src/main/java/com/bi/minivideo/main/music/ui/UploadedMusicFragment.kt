/*
 * Within the fragment, onCreateView builds the views and subscribes to Sly, and onViewCreated
 * starts loading. onDestroyView undoes both and releases the adapter, whose item callbacks come
 * back here because the fragment is its MusicItemActionListener. Those callbacks toggle previews
 * through IMusicStoreCore, post MusicClipEvent for the host's clip dialog, or return a track
 * directly. Navigation to the local picker goes through the UploadMusicNavigator captured in
 * onAttach.
 */
package com.bi.minivideo.main.music.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.yy.mobile.util.pref.CommonPref
import com.bi.baseui.basecomponent.BaseFragment
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.record.RecordActivity
import com.bi.minivideo.main.event.MusicClipEvent
import com.bi.minivideo.main.event.MusicInfoStateEvent
import com.bi.minivideo.main.event.MusicPlayStateEvent
import com.bi.minivideo.main.music.core.IMusicStoreClient
import com.bi.minivideo.main.music.core.IMusicStoreCore
import com.bi.minivideo.main.uploadedmusic.UploadedMusicAccessor
import com.bi.minivideo.main.music.db.UploadedMusic
import com.yy.mobile.util.ResolutionUtils
import com.yy.mobile.util.log.MLog
import io.objectbox.android.AndroidScheduler
import io.objectbox.reactive.DataObserver
import io.objectbox.reactive.DataSubscription
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

/**
 * Lists uploaded music from UploadedMusicAccessor, keeps it current through a live query, and returns the chosen
 * track as the host activity's result.
 */
class UploadedMusicFragment : BaseFragment(), MusicItemActionListener {
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyTextView: TextView
    /**
     * Set only when the host implements UploadMusicNavigator and cleared in onDetach, which is why
     * every call goes through ?.
     */
    private var listener: UploadMusicNavigator? = null
    /**
     * Handle of the live query; loadUploadedMusic replaces it and unsubscribeLoad cancels it.
     */
    private var subscription: DataSubscription? = null

    /**
     * Built with the fragment rather than the view, so it outlives view recreation and is released
     * explicitly in onDestroyView.
     */
    private val adapter: UploadedMusicAdapter = UploadedMusicAdapter().apply { setListener(this@UploadedMusicFragment) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_uploaded_music, container, false)
        initViews(view)

        // Paired with unSubscribe in onDestroyView, so bound events reach the fragment only while
        // its view exists.
        Sly.subscribe(this )
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unsubscribeLoad()
        Sly.unSubscribe(this )
        adapter.release()
    }

    override fun onPause() {
        super.onPause()
        // Stops any preview playback when the fragment leaves the foreground.
        adapter.stopPlay()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is UploadMusicNavigator) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    private fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)

        emptyTextView = view.findViewById(R.id.empty_tv)

        view.findViewById<View>(R.id.right_bar)?.setOnClickListener {
            // If the terms are not yet accepted this shows the dialog and returns false; the local
            // picker is then opened from the agree button instead.
            if (showPrivacyDialog()) {
                listener?.showLocalMusicFragment()
            }
        }
        view.findViewById<View>(R.id.left_bar)?.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    // Returns whether the upload privacy terms were already accepted; otherwise asks for them.
    private fun showPrivacyDialog(): Boolean {
        // The "upload_privacy" flag defaults to false and is set to true only by the agree button
        // below.
        val agree = CommonPref.instance().getBoolean("upload_privacy", false)
        val context = context
        // Without a context (fragment detached) no dialog is shown and the stored flag is returned
        // unchanged.
        if (!agree && context != null) {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_upload_privacy_dialog, null)
            val dialog = AlertDialog.Builder(context).setCancelable(true).setView(view).create()
            dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val cancelBtn = view.findViewById<View>(R.id.cancel_btn)
            cancelBtn.setOnClickListener(DismissClickListener(dialog))
            val sureBtn = view.findViewById<View>(R.id.agree_btn)
            sureBtn.setOnClickListener {
                CommonPref.instance().putBoolean("upload_privacy", true)
                dialog.dismiss()
                listener?.showLocalMusicFragment()
            }
            dialog.show()
            // The width is applied after show() and set to 80% of the screen width. For example,
            // 1080 px gives 864.
            val lp = dialog.window.attributes
            lp.width = (ResolutionUtils.getScreenWidth(context) * 0.8).toInt()
            dialog.window.attributes = lp
        }
        return agree
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadUploadedMusic()
    }

    private fun loadUploadedMusic() {
        showLoading()
        // sync load before subscribe
        val list = UploadedMusicAccessor.findAll()
        showMusicList(list.map { it.toMusicInfo() })
        // Cancels any earlier subscription so that repeated loads do not stack observers that
        // would each reset the adapter.
        unsubscribeLoad()
        subscription = UploadedMusicAccessor.getQueryAll()
                .subscribe()
                .on(AndroidScheduler.mainThread())
                .onError(LoadErrorListener)
                .observer(object : DataObserver<List<UploadedMusic>> {
                    override fun onData(result: List<UploadedMusic>) {
                        val musics = result.map { it.toMusicInfo() }
                        showMusicList(musics)
                        KLog.info("UploadedMusicFragment", "loadUploadedData size:%d", result.size)
                    }
                })
    }

    private fun unsubscribeLoad() {
        // Does nothing when no subscription exists or it is already cancelled.
        subscription?.run {
            if (!isCanceled) {
                cancel()
            }
        }
    }

    private fun showMusicList(list: List<MusicInfo2>) {
        hideLoading()
        // This is the same adapter as the field, since initViews installed it on the RecyclerView.
        val adapter = recyclerView.adapter as UploadedMusicAdapter

        adapter.setData(list)


        // An empty result shows empty_tv in place of the list.
        if (list.isEmpty()) {
            showEmptyView()
        } else {
            hideEmptyView()
        }
    }

    private fun hideEmptyView() {
        emptyTextView.visibility = View.GONE
    }

    private fun showEmptyView() {
        emptyTextView.visibility = View.VISIBLE
    }

    @MessageBinding
    fun refreshMusicInfoState(args: MusicInfoStateEvent) {
        KLog.debug("LocalMusicSelectFragment", "refreshMusicInfoState args:%s", args)
    }

    @MessageBinding
    fun resetMusicPlayState(busEventArgs: MusicPlayStateEvent) {
        val musicId = busEventArgs.musicId
        val musicPlayState = busEventArgs.playState
        MLog.info("LocalMusicSelectFragment", "resetMusicState... musicId[$musicId], playState[$musicPlayState]")
        // The adapter is updated first. For an id the adapter does not hold, getMusic returns null
        // and the store caches are left untouched. The !! throws if IMusicStoreCore is not
        // registered.
        adapter.updatePlayState(musicId, musicPlayState)
        adapter.getMusic(musicId)?.run {
            Axis.getService(IMusicStoreCore::class.java)!!.updateCacheMusicInfoPlayState(this)
            Axis.getService(IMusicStoreCore::class.java)!!.updateLocalMusicInfoPlayState(this)
        }
    }

    /**
     * Returns the whole track starting at 0, bypassing the clip dialog. The duration is divided
     * with integer division, so a getDuration of 95400 gives music_record_duration 95.
     */
    private fun returnToRecord(musicInfo: MusicInfo2) {
        Axis.getService(IMusicStoreCore::class.java)!!.checkBeatConfig(musicInfo)
        Axis.getService(IMusicStoreCore::class.java)!!.updateCacheUploadedMusic(musicInfo)
        val intent = Intent(context, RecordActivity::class.java)
        intent.putExtra("music_info", musicInfo)
        intent.putExtra("music_start_time", 0)
        val musicDuration: Int = Axis.getService(IMusicStoreCore::class.java)!!.getDuration(musicInfo.musicPath)
        intent.putExtra("music_record_duration", musicDuration / 1000)

        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
        MLog.info("UploadedMusicFragment", "musicDuration :$musicDuration")
    }

    override fun togglePlay(musicId: Long, oldPlayState: IMusicStoreClient.PlayState) {
        // A PLAY state flips to STOP and any other state flips to PLAY. The current id is set
        // before the state update, and the store caches then receive the changed MusicInfo2.
        val musicInfo = adapter.getMusic(musicId)

        if (musicInfo != null) {
            val newPlayState = if (oldPlayState == IMusicStoreClient.PlayState.PLAY) IMusicStoreClient.PlayState.STOP else IMusicStoreClient.PlayState.PLAY
            musicInfo.playState = newPlayState
            adapter.setCurrentMusicId(musicId)
            adapter.updatePlayState(musicId, newPlayState)
            Axis.getService(IMusicStoreCore::class.java)!!.playMusic(musicInfo.musicPath, newPlayState == IMusicStoreClient.PlayState.PLAY)
            Axis.getService(IMusicStoreCore::class.java)!!.updateCacheMusicInfoPlayState(musicInfo)
            Axis.getService(IMusicStoreCore::class.java)!!.updateLocalMusicInfoPlayState(musicInfo)
            // Posts MusicInfoStateEvent(false); this fragment's binder routes that event to
            // refreshMusicInfoState, which only logs it.
            Sly.postMessage(MusicInfoStateEvent(false))
        } else {
            KLog.info("LocalMusicSelectFragment", "playMusicItem get music null by id:%d", musicId)
        }
    }

    override fun onRecordClick(music: MusicInfo2) {
        returnToRecord(music)
    }

    @SuppressLint("CheckResult")
    override fun onMusicItemSelected(music: MusicInfo2) {
        // Stops the preview before the clip dialog opens. UploadMusicActivity's binder delivers
        // the posted MusicClipEvent to onMusicClipResponse.
        if (IMusicStoreClient.PlayState.PLAY == music.playState) {
            adapter.stopPlay()
        }
        Sly.postMessage(MusicClipEvent(music))
    }

    companion object {

        @JvmStatic
        fun newInstance(): UploadedMusicFragment {
            return UploadedMusicFragment()
        }
    }
}
