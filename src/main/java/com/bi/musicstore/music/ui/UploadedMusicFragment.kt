/*
 * Shows the user's uploaded music in a list and turns a tap into a result for the calling
 * activity. Items come from an ObjectBox query of the uploaded-music service and are delivered on
 * the main thread into the adapter. The adapter reports taps and play toggles back through
 * MusicItemListener. A tapped track is either clipped to the recording length with AudioClipper
 * and then confirmed, or confirmed directly; confirming sets an OK result carrying the music and
 * finishes the activity. Play state is kept in step across the adapter, the music store core and
 * the Sly bus, which the fragment joins in onCreateView and leaves in onDestroyView.
 */
package com.bi.musicstore.music.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.minivideo.main.music.core.IMusicStoreClient
import com.bi.minivideo.main.music.core.IMusicStoreCore
import com.bi.baseapi.music.service.IUploadedMusicService
import com.bi.minivideo.main.music.ui.MusicInfo2
import com.bi.basesdk.audio.AudioClipper
import com.bi.baseui.basecomponent.BaseFragment
import com.bi.baseui.utils.ToastUtil
import com.bi.musicstore.R
import com.bi.musicstore.music.event.MusicClipEvent
import com.bi.musicstore.music.event.MusicInfoStateEvent
import com.bi.musicstore.music.event.MusicPlayStateEvent
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.ResolutionUtils
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.pref.CommonPref
import io.objectbox.android.AndroidScheduler
import io.objectbox.reactive.DataObserver
import io.objectbox.reactive.DataSubscription
import io.objectbox.reactive.ErrorObserver
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import media.sdk.api.listener.MediaListener
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.core.sly.SlyBridge
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtil as AthenaToastUtil
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference

class UploadedMusicFragment : BaseFragment(), MusicItemListener {

    companion object Factory {
        @JvmStatic
        fun create(): UploadedMusicFragment {
            return UploadedMusicFragment()
        }
    }

    /**
     * Built with the fragment as its listener, so item taps and play toggles arrive in
     * onMusicClick and onPlayStateToggled.
     */
    private val adapter: UploadedMusicAdapter = UploadedMusicAdapter().apply {
        setListener(this@UploadedMusicFragment)
    }
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: TextView
    /**
     * Set only when the host context implements UploadMusicListener and cleared in onDetach, so
     * every call through it is null-checked.
     */
    private var listener: UploadMusicListener? = null
    /**
     * Live query subscription, kept so it can be cancelled before a new query starts and when the
     * view is destroyed.
     */
    private var queryDisposable: DataSubscription? = null

    /**
     * One clipper per fragment; clipMusic installs a new progress listener on it before each clip.
     */
    private val clipper: AudioClipper = AudioClipper()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is UploadMusicListener) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root =  inflater.inflate(R.layout.fragment_uploaded_music, container, false)
        initViews(root)
        // Paired with the unsubscribe in onDestroyView, so bus events reach the fragment only
        // while it has a view.
        Sly.subscribe(this)
        return root
    }

    private fun initViews(root: View) {
        recyclerView = root.findViewById(R.id.recycler_view)
        recyclerView.apply {
            adapter = this@UploadedMusicFragment.adapter
            layoutManager = LinearLayoutManager(this.context)
        }
        emptyView = root.findViewById(R.id.empty_tv)
        // The selector opens here only if privacy was already agreed; otherwise the dialog's agree
        // button opens it.
        root.findViewById<View>(R.id.right_bar)?.setOnClickListener({
            if (showPrivacyDialogIfNeeded()) {
                listener?.showLocalMusicSelect()
            }
        })
        root.findViewById<View>(R.id.left_bar)?.setOnClickListener({
            activity?.onBackPressed()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cancelQuery()
        Sly.unSubscribe(this)
        // The adapter is a field that outlives the view, so any preview started from this list is
        // reset here.
        adapter.resetPlay()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadUploadedData()
    }

    private fun cancelQuery() {
        if (queryDisposable != null && !queryDisposable!!.isCanceled()) {
            queryDisposable!!.cancel()
        }
    }

    private fun loadUploadedData() {
        // Hidden again in updateList when a result arrives.
        showLoadingDialog()
        val uploadedMusicService = Axis.getService(IUploadedMusicService::class.java)
        if (uploadedMusicService != null) {
            // Cancelling first keeps only one subscription alive if this runs again.
            cancelQuery()
            // The observer runs on the main thread, so updateList can touch views directly; query
            // errors go to ErrorHandler.
            queryDisposable = uploadedMusicService.getQueryAll()
                    .on(AndroidScheduler.mainThread())
                    .onError(ErrorHandler)
                    .observer(DataObserver<List<MusicInfo2>> { items ->
                        updateList(items)
                        KLog.info("UploadedMusicFragment", "loadUploadedData size:%d", items.size)
                    })
        }
    }

    private fun updateList(items: List<MusicInfo2>) {
        hideLoadingDialog()
        val musicAdapter = (recyclerView.adapter as UploadedMusicAdapter)
        musicAdapter.setItems(items)

        // An empty result shows the empty-state text instead of a blank list.
        if (items.isEmpty()) {
            showEmptyView()
        } else {
            hideEmptyView()
        }
    }

    private fun showEmptyView() {
        emptyView.visibility = View.VISIBLE
    }

    private fun hideEmptyView() {
        emptyView.visibility = View.GONE
    }

    private fun showPrivacyDialogIfNeeded(): Boolean {
        // The stored flag is true only after the agree button was pressed once, and it defaults to
        // false.
        val hasClickAgree = CommonPref.instance().getBoolean("upload_privacy", false)

        val context = context
        // Without a context no dialog is shown, and the unagreed value false is still returned.
        if (!hasClickAgree && context != null) {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_upload_privacy_dialog, null)
            val dialog = AlertDialog.Builder(context)
                    .setCancelable(true)
                    .setView(view)
                    .create()
            // A transparent window background leaves only the inflated layout visible.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            view.findViewById<View>(R.id.cancel_btn).setOnClickListener(PrivacyCancelListener(dialog))
            view.findViewById<View>(R.id.agree_btn).setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Saving the flag first means later taps on the right bar skip the
                            // dialog.
                            CommonPref.instance().putBoolean("upload_privacy", true)
                            dialog.dismiss()
                            listener?.showLocalMusicSelect()
                        }
                    }
            )
            dialog.show()

            // The width is applied after show(); on a 1080-pixel-wide screen, 1080 × 0.8 gives 864
            // pixels.
            val dialogWindow: Window = dialog.window!!
            val lp = dialogWindow.attributes
            val screenWidth = ResolutionUtils.getScreenWidth(context).toDouble()
            lp.width = (screenWidth * 0.8).toInt()
            dialogWindow.attributes = lp
        }

        // Returns the value read before the dialog, so a first tap returns false even if the user
        // then agrees.
        return hasClickAgree
    }

    override fun onPause() {
        super.onPause()
        // Stops preview playback when the fragment leaves the foreground.
        adapter.stopPlayback()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onMusicClick(music: MusicInfo2) {
        clipOrConfirm(music)
    }

    /**
     * An oldState of PLAY becomes STOP, and any other state becomes PLAY. The new state is written
     * to the item, the adapter selection, the player and both stored copies in the core, then a
     * MusicInfoStateEvent is posted on the bus.
     */
    override fun onPlayStateToggled(musicId: Long, oldState: IMusicStoreClient.PlayState) {
        val music = adapter.findItemById(musicId)
        if (music != null) {
            val newState = if (oldState == IMusicStoreClient.PlayState.PLAY) {
                IMusicStoreClient.PlayState.STOP
            } else {
                IMusicStoreClient.PlayState.PLAY
            }
            music.playState = newState
            adapter.selectItem(musicId)
            adapter.playItem(musicId, newState)
            Axis.getService(IMusicStoreCore::class.java)!!.playMusic(
                    music.musicPath,
                    IMusicStoreClient.PlayState.PLAY == newState)
            Axis.getService(IMusicStoreCore::class.java)!!.updateCacheMusicInfoPlayState(music)
            Axis.getService(IMusicStoreCore::class.java)!!.updateLocalMusicInfoPlayState(music)
            Sly.postMessage(MusicInfoStateEvent(false))
        } else {
            KLog.info("LocalMusicSelectFragment", "playMusicItem get music null by id:%d", musicId)
        }
    }

    private class PrivacyCancelListener(private val dialog: AlertDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    /**
     * Clips only when the core asks for real clipping and the host UploadMusicActivity gives a
     * positive record duration. For example, a duration of 15000 clips from 0 for 15000 ms, while
     * 0 or a different host confirms the full track.
     */
    private fun clipOrConfirm(data: MusicInfo2) {
        var recordDuration = 0
        if (context is UploadMusicActivity) {
            recordDuration = (context as UploadMusicActivity).getRecordDuration()
        }
        if (Axis.getService(IMusicStoreCore::class.java)!!
                        .isNeedRealClip() && recordDuration > 0) {
            val musicPath = data.musicPath
            clipMusic(data, musicPath, 0, recordDuration)
        } else {
            confirmMusic(data)
        }
    }

    private fun confirmMusic(data: MusicInfo2) {
        KLog.info("UploadedMusicFragment", " confirmMusic==" + data + data.musiClipPath)
        // The core's beat config and cached copy are updated before the result is sent.
        Axis.getService(IMusicStoreCore::class.java)!!.checkBeatConfig(data)
        Axis.getService(IMusicStoreCore::class.java)!!.updateCacheUploadedMusic(data)

        val intent = Intent()
        intent.setClassName(activity, "com.bi.minivideo.main.camera.record.RecordActivity")
        intent.putExtra("music_info", data)
        intent.putExtra("music_start_time", 0)
        // The duration is divided by 1000 before it goes into the intent, so 30000 becomes 30; the
        // start time is always 0.
        val musicDuration = Axis.getService(IMusicStoreCore::class.java)!!.getDuration(data.musicPath)
        intent.putExtra("music_record_duration", musicDuration / 1000)
        // The caller receives the music through RESULT_OK, and this activity closes.
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
        MLog.info("UploadedMusicFragment", "musicDuration :$musicDuration")
    }

    @SuppressLint("CheckResult")
    private fun clipMusic(data: MusicInfo2, input_path: String, begin_time_ms: Int, duration_ms: Int) {
        // With trampoline scheduling, the create block runs during subscribe on this thread, so
        // the progress listener is on the clipper before clip() below is called.
        Observable.create<Float>({
            clipper.setMediaListener(ClipProgressListener(it))
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.trampoline())
                .subscribe(CropStartConsumer, CropErrorConsumer, {
                    KLog.info("UploadedMusicFragment", "clipmsuicsuccess===" + data.id)
                    confirmMusic(data)
                })
        val output_path = getClipOutputPath(input_path, begin_time_ms, duration_ms)
        // Set before clipping so that confirmMusic passes the clip path along with the music.
        data.musiClipPath = output_path
        KLog.info("UploadedMusicFragment", " output_path==" + output_path + data.musiClipPath)
        // The start is converted from milliseconds to seconds here, while the duration is passed
        // unchanged.
        clipper.clip(input_path, begin_time_ms / 1000f, duration_ms, output_path)
    }

    private fun getClipOutputPath(input_path: String, begin_time_ms: Int, duration_ms: Int): String {
        // Every clip uses the same file name, template_clip.wav; if the store path throws
        // IOException, the app root directory is used instead.
        return try {
            MusicStoreUtils.getVideoFilePath("musicstore", "template_clip.wav")
        } catch (e: IOException) {
            e.printStackTrace()
            File(BasicConfig.getInstance().rootDir, "template_clip.wav").absolutePath
        }
    }

    /**
     * Bridges clipper callbacks into the Observable: progress goes to onNext, the end to
     * onComplete and an error to onError.
     */
    private class ClipProgressListener(private val emitter: ObservableEmitter<Float>) : MediaListener {
        override fun onWarning(state: Int, msg: String) {
            // warnings do not affect the clip result
        }

        override fun onProgress(progress: Float) {
            emitter.onNext(progress)
        }

        override fun onEnd() {
            emitter.onComplete()
        }

        override fun onError(errCode: Int, msg: String) {
            // Skips the error once the subscriber is gone, because RxJava reports errors sent to a
            // disposed emitter as undeliverable.
            if (!emitter.isDisposed) {
                emitter.onError(Exception(msg))
            }
        }
    }

    /**
     * A clip failure only shows a toast; nothing is confirmed and the activity stays open.
     */
    private object CropErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ToastUtil.showToast(R.string.crop_music_fail)
        }
    }

    private object CropStartConsumer : Consumer<Float> {
        override fun accept(progress: Float) {
            KLog.info("UploadedMusicFragment", "cropstart" + progress)
        }
    }

    /**
     * Reached through the binder for MusicInfoStateEvent, and it only logs the event.
     */
    fun refreshMusicInfoState(args: MusicInfoStateEvent) {
        KLog.debug("LocalMusicSelectFragment", "refreshMusicInfoState args:%s", args)
    }

    @SuppressLint("CheckResult")
    override fun onMusicChanged(music: MusicInfo2) {
        // Preview stops only if this item is marked as playing.
        if (IMusicStoreClient.PlayState.PLAY == music.playState) {
            adapter.stopPlayback()
        }

        // Hands the changed music to bus subscribers as a MusicClipEvent.
        Sly.postMessage(MusicClipEvent(music))
    }

    @event.bus.api.EventHandler
    fun resetMusicPlayState(busEventArgs: MusicPlayStateEvent) {
        val id: Long = busEventArgs.getMusicId()
        val playState: IMusicStoreClient.PlayState = busEventArgs.getPlayState()
        MLog.info("LocalMusicSelectFragment", "resetMusicState... musicId[$id], playState[$playState]")

        adapter.playItem(id, playState)
        val item = adapter.findItemById(id)
        if (item != null) {
            Axis.getService(IMusicStoreCore::class.java)!!.updateCacheMusicInfoPlayState(item)
            Axis.getService(IMusicStoreCore::class.java)!!.updateLocalMusicInfoPlayState(item)
        }
    }


    /**
     * A query failure shows a data-error toast and logs the throwable; the list keeps whatever
     * items it last received.
     */
    private object ErrorHandler : ErrorObserver {
        override fun onError(throwable: Throwable) {
            ToastUtil.showToast(R.string.data_error)
            KLog.error("UploadedMusicFragment", "loadUploadedData", throwable)
        }

    }


}

// Found by name through the fragment's class name; routes bus messages to the fragment.
class `UploadedMusicFragment$$SlyBinder` internal constructor(host: UploadedMusicFragment, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    /**
     * Held weakly so the binder does not keep a destroyed fragment alive; handlerMessage returns
     * once the fragment has been collected.
     */
    private val target: WeakReference<UploadedMusicFragment> = WeakReference(host)

    override fun messages(): ArrayList<SlyBridge.MessageEntry> {
        // Two entries, one for each event type the fragment handles; the flags are passed to the
        // bus as given.
        val messageSpecs = ArrayList<SlyBridge.MessageEntry>(2)
        messageSpecs.add(SlyBridge.MessageEntry(MusicInfoStateEvent::class.java, false, true, 0L))
        messageSpecs.add(SlyBridge.MessageEntry(MusicPlayStateEvent::class.java, true, false, 0L))
        return messageSpecs
    }

    override fun handlerMessage(message: Message) {
        val fragment = target.get() ?: return
        // Each message is checked against both event types, and a match goes to the matching
        // fragment method.
        if (message.obj is MusicInfoStateEvent) {
            fragment.refreshMusicInfoState(message.obj as MusicInfoStateEvent)
        }

        if (message.obj is MusicPlayStateEvent) {
            fragment.resetMusicPlayState(message.obj as MusicPlayStateEvent)
        }
    }

}
