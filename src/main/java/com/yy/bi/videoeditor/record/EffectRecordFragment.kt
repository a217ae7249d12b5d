/*
 * Runs the camera recording screen: it builds a VideoRecord on the surface view, loads an effect
 * filter into its filter session, and records photo or video segments into an EffectRecordModel
 * shared with the hosting activity. Setup runs in onViewCreated: initData registers LiveData
 * observers, then setupCamera creates and configures videoRecord and starts the preview. A press
 * on the record button passes through the permission request and an optional CountdownFragment
 * before captureOrRecord. The SDK callbacks (onProgress, onScreenSnapshot, onStop) then feed
 * progress and file paths back into the model, and finishRecording reports the result to the
 * EffectRecordListener. UI work coming from background callbacks is posted as codes to the
 * main-looper handler, and recordStarting blocks a second start from the moment of a press until
 * the capture finishes or the countdown is dismissed.
 */
package com.yy.bi.videoeditor.record

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dralavo.commonutil.thread.TaskExecutor
import com.dralavo.commonutil.util.PrefUtil
import com.google.gson.Gson
import com.ycloud.api.common.CommonSettings
import com.ycloud.api.config.AspectRatioType
import com.ycloud.api.config.ResolutionType
import com.ycloud.api.videorecord.CameraDataUtils
import com.ycloud.api.videorecord.IAudioRecordListener
import com.ycloud.api.videorecord.IPreviewSnapshotListener
import com.ycloud.api.videorecord.IVideoPreviewListener
import com.ycloud.api.videorecord.IVideoRecordListener
import com.ycloud.api.videorecord.MediaRecordErrorListener
import com.ycloud.api.videorecord.VideoRecord
import com.ycloud.facedetection.IFaceDetectionListener
import com.ycloud.gpuimagefilter.filter.MaskVideoFilter
import com.ycloud.gpuimagefilter.utils.FilterIdConstants
import com.ycloud.gpuimagefilter.utils.FilterKeyConstants
import com.ycloud.mediarecord.VideoRecordException
import com.ycloud.toolbox.camera.core.ICameraEventCallback
import com.ycloud.toolbox.camera.core.PreviewParameter
import com.yy.bi.videoeditor.R
import com.yy.bi.videoeditor.bean.EffectConfigBean
import com.yy.bi.videoeditor.bean.VideoEditBean
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.orangefilter.OrangeFilterEvent
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import com.yy.bi.videoeditor.pojo.uiinfo.VideoEffectConfig
import com.yy.bi.videoeditor.record.ui.EffectRecordButton
import com.yy.bi.videoeditor.record.ui.RecordSnapshotAdapter
import com.yy.bi.videoeditor.record.ui.RecordTips
import com.yy.bi.videoeditor.record.ui.ScaleVideoSurfaceView
import com.yy.bi.videoeditor.services.VeServices
import com.yy.bi.videoeditor.util.EffectUtils
import com.yy.framework.util.RequestPermissionHelper
import com.yy.bi.videoeditor.util.VePermissionUtils
import com.yy.bi.videoeditor.utils.FileUtils2
import com.yy.bi.videoeditor.utils.VeMiscUtils
import com.yy.bi.videoeditor.widget.CameraFocusAnimatorView
import com.yy.bi.videoeditor.widget.VeCommonLoadingDialog
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.common.FileUtils
import tv.athena.util.common.ScreenUtils

/**
 * The fragment registers itself as every recorder listener in setupCamera and unregisters all of
 * them in onDestroy before the recorder is released.
 */
class EffectRecordFragment : Fragment(),
                             IAudioRecordListener,
                             IVideoRecordListener,
                             IPreviewSnapshotListener,
                             MediaRecordErrorListener,
                             IFaceDetectionListener,
                             ICameraEventCallback,
                             View.OnClickListener {

    /**
     * Makes the cleanup in onDestroy run at most once, even if onDestroy is called again.
     */
    private var destroyed = false
    /**
     * Stays false until the first onResume. This lets onResume skip videoRecord.onResume on first
     * entry, because setupCamera has already started the preview, and it lets the camera observer
     * skip applyEffect on its first delivery.
     */
    private var resumedOnce = false

    private lateinit var videoRecord: VideoRecord
    private lateinit var model: EffectRecordModel
    private lateinit var loadingDialog: VeCommonLoadingDialog

    /**
     * Set to true when the preview reports onStart, and back to false when the preview timeout
     * fires.
     */
    private var previewStarted = false

    /**
     * 预览启动后自动开始录制
     */
    private var autoRecord = false

    /**
     * Holds either the fake video progress ticker or the photo progress timer. Each starter checks
     * or disposes it first, so at most one of them runs at a time.
     */
    private var progressDisposable: Disposable? = null
    private var tipsDisposable: Disposable? = null

    // 当前录制进度
    private var progress = 0.0f

    private lateinit var snapshotAdapter: RecordSnapshotAdapter

    private var recordListener: EffectRecordListener? = null

    /**
     * Incremented on each mask-video onPrepared and sent with the filter params, so each recorded
     * segment carries a distinct number.
     */
    private var sequence = 0

    fun setOwnerTag(owner: String) {
    }

    /**
     * Links one CountdownFragment to this fragment. When the countdown ends it starts the capture,
     * and on restore it releases the start guard and removes the countdown fragment.
     */
    class CountdownFragmentListener(private val countdownFragment: CountdownFragment,
                                    private val owner: EffectRecordFragment
    ) : CountdownFragment.CountDownListener {

        override fun onCountDown() {
            // Runs the actual capture. recordStarting was already set in
            // startRecordingWithCountdown and stays set until the capture finishes.
            owner.captureOrRecord()
        }

        override fun onRestoreUI() {
            // Clears the guard so that the record button accepts presses again after the countdown
            // is dismissed without recording.
            owner.recordStarting.set(false)
            owner.fragmentManager?.run {
                beginTransaction()?.remove(countdownFragment)?.commitAllowingStateLoss()
            }
        }
    }

    /**
     * Set to true when a press passes permissions. It is cleared when the countdown UI is
     * restored, when a photo capture completes, in onStop on FINISH, and in onResume when the
     * state is not NONE. While it is set, record-button clicks are ignored and back shows a dialog
     * instead of closing.
     */
    private val recordStarting = AtomicBoolean(false)

    /**
     * Runs on the main looper, so every message handled here can safely touch views and the filter
     * session. Background callbacks reach the UI only through these message codes.
     */
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        when (msg?.what) {
            // Posted 30 s ahead by startPreview. The preview's onStart and onPause remove it, so
            // it only runs when the camera never delivers a preview.
            0 -> {
                // 预览超时，无法打开相机
                loadingDialog.hide()
                previewStarted = false
                VeServices.getInstance().getToastSrv().showResource(R.string.video_editor_can_not_open_camera)
                activity?.finish()
            }
            // Status 2 from onFaceStatus arrives here and makes the face-detect hint view visible.
            ProgressMsg.STOP_FACE_DETECT_MSG -> {
                view?.findViewById<View>(R.id.effect_record_face_detect)?.visibility = View.VISIBLE
            }
            ProgressMsg.PROGRESS_CHANGE_MSG -> {
                // Keeps the larger of the stored progress and the incoming value, so progress
                // never moves back. Example: stored 0.5 and incoming arg1 400 gives 0.4, so 0.5
                // stays; incoming 620 gives 0.62, which is then sent to the model.
                progress = if (progress < (msg!!.arg1) / 1000f) (msg!!.arg1) / 1000f else progress
                model.updateProgress(progress)
                KLog.info(TAG, "current progress = $progress")
            }
            // Status 1 from onFaceStatus, a camera change and onResume arrive here and hide the
            // face-detect hint.
            ProgressMsg.SHOW_FACE_DETECT_MSG -> {
                view?.findViewById<View>(R.id.effect_record_face_detect)?.visibility = View.INVISIBLE
            }
            // Turns a status code from sendFilterEvent into the OrangeFilterEvent JSON under the
            // filter-message key. It then sends that map to the current filter, so effect events
            // reach the filter in the order they were posted.
            ProgressMsg.FILTER_MESSAGE -> {
                val map = mutableMapOf<String, String>()
                val ofEvent = OrangeFilterEvent(msg!!.arg1)
                map[FilterKeyConstants.KEY_FILTER_MESSAGE] = ofEvent.json()

                val event = mutableMapOf<Int, Any>(
                    8 to map
                )

                // The safe call skips the update when the recorder has no filter session. The
                // update targets whatever filterId holds at that moment.
                videoRecord.recordFilterSessionWrapper?.updateFilterParams(filterId, event)
            }
            else -> {
            }
        }
        true
    }

    /**
     * Output size in pixels, passed to setOutputSize and to every preview snapshot. It is
     * recomputed from the current camera info in setupCamera and on each camera change.
     */
    private var outputWidth = 544
    private var outputHeight = 960
    /**
     * Created once by applyEffect and reused for all later effect updates, filter events and mask
     * callbacks. It stays invalid if no effect file was found.
     */
    private var filterId = FilterIdConstants.INVALID_FILTER_ID
    /**
     * The effect path last sent to the filter. applyEffect skips the update when the newly
     * resolved path equals it.
     */
    private var lastEffectPath: String? = null

    /**
     * Reset to 8 by each applyEffect, and set to 22 or 20 from the effect's uiinfo.conf video
     * type. captureOrRecord checks for 22 to wait for the mask filter before recording.
     */
    private var filterType = 8

    /**
     * Message codes for the handler. Code 0, the preview timeout, is used directly and is not
     * listed here.
     */
    private object ProgressMsg {
        const val STOP_FACE_DETECT_MSG = 1
        const val SHOW_FACE_DETECT_MSG = 2
        const val PROGRESS_CHANGE_MSG = 3
        const val FILTER_MESSAGE = 4
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.video_editor_effect_record_fragment, container, false)

    /**
     * Binds the UI to the activity-scoped model. LiveData delivers to these observers only once
     * the view lifecycle is started, which is after onViewCreated has finished setupCamera, so
     * videoRecord and snapshotAdapter are set by the time any observer runs.
     */
    private fun initData() {
        model = ViewModelProvider(requireActivity()).get(EffectRecordModel::class.java)

        // Maps the recorded duration of the current segment to the record button's progress.
        model.getDurationList().observe(viewLifecycleOwner, Observer {
            // Uses 0 when the list is null or has no entry at model.index yet.
            val p = it?.getOrNull(model.index) ?: 0f
            KLog.info(TAG, "progress = $p")
            // For video the duration is divided by the camera's recordDuration (1000 when absent);
            // for photos by 1000. Example: 2500 out of a recordDuration of 5000 fills half the
            // button.
            if (model.isVideoOutput()) {
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.progress =
                        p / (model.currentCameraInfo?.recordDuration ?: 1000f)
            }
            else {
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.progress = p / 1000f
            }
        })

        // Updates controls on each record state change. Delete is shown only when idle and past
        // the first segment, back and the camera list come back when not recording, and FINISH
        // stops the recorder.
        model.recordState.observe(viewLifecycleOwner, Observer {
            if (it == RecordState.NONE) {
                if (model.currentCameraInfo?.switchCamera == true) {
                    view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.visibility = View.VISIBLE
                }
                // Index 0 means no earlier segment exists to delete.
                if (model.index != 0) {
                    view?.findViewById<ImageView>(R.id.effect_record_delete_button)?.visibility = View.VISIBLE
                }
                else {
                    view?.findViewById<ImageView>(R.id.effect_record_delete_button)?.visibility = View.INVISIBLE
                }
            }
            else {
                view?.findViewById<ImageView>(R.id.effect_record_delete_button)?.visibility = View.INVISIBLE
            }

            val isRecording = it == RecordState.RECORDING
            requireView().findViewById<EffectRecordButton>(R.id.effect_record_button).setRecording(isRecording)

            // Everything that could interrupt a segment is hidden while a video records. Cancel
            // appears only for open_camera video, and it lets the user end the recording early
            // through model.markFinished.
            if (isRecording) {
                // Each segment is recorded from position 0.
                videoRecord.setStartPosition(0)

                requireView().findViewById<ImageView>(R.id.effect_record_shadow_img).visibility = View.INVISIBLE
                if (model.inputBean?.type == "open_camera" && model.isVideoOutput()) {
                    requireView().findViewById<TextView>(R.id.effect_record_cancel_text).visibility = View.VISIBLE
                }
                if (model.isVideoOutput()) {
                    view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.visibility =
                            View.INVISIBLE
                    view?.findViewById<ImageView>(R.id.effect_record_back_button)?.visibility = View.INVISIBLE
                    view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.visibility =
                            View.INVISIBLE
                    view?.findViewById<RecyclerView>(R.id.effect_record_recyclerview)?.visibility =
                            View.INVISIBLE
                }
            }
            else {
                view?.findViewById<ImageView>(R.id.effect_record_shadow_img)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.effect_record_cancel_text)?.visibility = View.INVISIBLE
                if (model.inputBean?.type.equals("open_camera")) {
                    view?.findViewById<ImageView>(R.id.effect_record_back_button)?.visibility = View.VISIBLE
                }
                // The camera list is shown again only when there is more than one camera entry.
                // When the list is null it counts as one.
                if ((model.inputBean?.multiCameraInfo?.size ?: 1) > 1) { // 多相机
                    view?.findViewById<RecyclerView>(R.id.effect_record_recyclerview)?.visibility =
                            View.VISIBLE
                }
            }
            // stopRecording runs on every transition to FINISH. Any state other than FINISH clears
            // the finished look of the button.
            if (it == RecordState.FINISH) {
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.setRecordFinish(true)
                stopRecording()
            }
            else {
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.setRecordFinish(false)
            }
        })

        // The latest shadow image is drawn over the preview when the camera enables it. The
        // adapter list is then rebuilt with one slot per camera entry.
        model.getShadowList().observe(viewLifecycleOwner, Observer {
            if (model.currentCameraInfo?.enableShadow == true) {
                Glide.with(this)
                        .load(it?.lastOrNull())
                        .fitCenter().into(requireView().findViewById<ImageView>(R.id.effect_record_shadow_img))
            }
            // 重新设置 adapter 列表
            val shadowList = mutableListOf<String>()
            // Each camera slot takes the first frame at the same index, or an empty string if none
            // exists yet. Example: 3 cameras and 1 first frame give [frame0, "", ""].
            model.inputBean?.multiCameraInfo?.forEachIndexed { index, cameraInfo ->
                model.getFirstFrameList().value?.getOrNull(index).also { url ->
                    if (url == null) {
                        shadowList.add("")
                    }
                    else {
                        shadowList.add(url)
                    }
                }
            }

            // Replaces the adapter data and scrolls to the adapter's current position.
            snapshotAdapter.setNewData(shadowList)
            view?.findViewById<RecyclerView>(R.id.effect_record_recyclerview)
                    ?.scrollToPosition(snapshotAdapter.getCurrentPosition())
        })

        // Reconfigures the recorder each time the model moves to another camera entry. This covers
        // button range, facing, speed, one-time tips, background music, output size, delete button
        // and effect.
        model.getCurrentCamera().observe(viewLifecycleOwner, Observer {
            if (model.isVideoOutput()) {
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.max =
                        model.currentCameraInfo?.recordDuration ?: 1000f
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.isTakeVideo = true
            }
            else {
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.max = 1000f
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.isTakeVideo = false
            }

            // A null camera info counts as front-facing. The camera is switched only when the open
            // camera's facing is known and differs from the one wanted. While onCameraOpenSuccess
            // has not yet reported a facing, nothing is switched.
            if (model.currentCameraInfo?.frontCamera ?: true) {
                if (cameraFacing != CameraDataUtils.CameraFacing.FacingUnknown) {
                    if (cameraFacing != CameraDataUtils.CameraFacing.FacingFront) {
                        videoRecord.switchCamera()
                    }
                }
            }
            else {
                if (cameraFacing != CameraDataUtils.CameraFacing.FacingUnknown) {
                    if (cameraFacing != CameraDataUtils.CameraFacing.FacingBack) {
                        videoRecord.switchCamera()
                    }
                }
            }

            if (model.currentCameraInfo?.switchCamera == true) {
                view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.visibility = View.VISIBLE
            }
            else {
                view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.visibility = View.INVISIBLE
            }
            // The recorder speed is the inverse of the configured speed. Example: speed 2 gives
            // 0.5, and a missing speed gives 1.
            videoRecord.setRecordSpeed(1f / (model.currentCameraInfo?.speed ?: 1f))

            // Tip 2 is shown only once per install, on the second segment (index 1) of an
            // open_camera flow. The flag is cleared before the tip is shown, and a 3 s timer hides
            // the tip again.
            if (PrefUtil.getBoolean("sharedpref_show_tips2", true)) {
                if (model.inputBean?.type.equals("open_camera") && model.index == 1) {
                    PrefUtil.putBoolean("sharedpref_show_tips2", false)
                    view?.findViewById<RecordTips>(R.id.effect_record_tips2)?.visibility = View.VISIBLE
                    view?.findViewById<RecordTips>(R.id.effect_record_tips1)?.visibility = View.INVISIBLE
                    tipsDisposable = Flowable.timer(3, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                view?.findViewById<RecordTips>(R.id.effect_record_tips2)?.visibility = View.INVISIBLE
                                tipsDisposable?.dispose()
                            }
                }
            }

            // The recorder is reset before its audio and size settings are applied for the new
            // segment.
            videoRecord.reset()
            // Background music is set off the main thread. With no music audio recording is
            // disabled, otherwise the music is attached and audio recording is enabled.
            TaskExecutor.execute(Runnable {

                // 录制之前，先设置背景音乐
                if (model.resolveBackgroundMusic() == null) {
                    videoRecord.setEnableAudioRecord(false)
                }
                else {
                    videoRecord.setBackgroundMusic(model.resolveBackgroundMusic(), 0L, -1L, true, 0L)
                    videoRecord.setEnableAudioRecord(true)
                }
            })

            // A missing camera info falls back to the screen size, and a size of 0 falls back to
            // 540x960.
            outputWidth = model.currentCameraInfo?.outputWidth ?: ScreenUtils.getScreenWidth()
            outputHeight = model.currentCameraInfo?.outputHeight ?: ScreenUtils.getScreenHeight()
            if (outputWidth == 0 || outputHeight == 0) {
                outputWidth = 540
                outputHeight = 960
            }
            videoRecord.resetOutputSize()
            // The size is applied unless the camera info gives 0 for width or height. A null
            // camera info also passes, since null != 0. Example: no camera info on a 1080x2340
            // screen sets an output of 1080x2340.
            if (model.currentCameraInfo?.outputWidth != 0 && model.currentCameraInfo?.outputHeight != 0) {
                videoRecord.setOutputSize(outputWidth, outputHeight)
            }
            view?.findViewById<ScaleVideoSurfaceView>(R.id.effect_record_surfaceview)?.resetScale()
            // 不是第一段预览，可以删除
            if (model.index != 0) {
                view?.findViewById<ImageView>(R.id.effect_record_delete_button)?.visibility = View.VISIBLE
            }
            else {
                view?.findViewById<ImageView>(R.id.effect_record_delete_button)?.visibility = View.INVISIBLE
            }

            // The face-detect hint is hidden for the new camera.
            handler.sendEmptyMessage(ProgressMsg.SHOW_FACE_DETECT_MSG)
            // On the first delivery setupCamera has already applied the effect. Later camera
            // changes apply the new camera's effect here.
            if (resumedOnce) {
                applyEffect()
            }
        })

        // init adapter
        view?.findViewById<RecyclerView>(R.id.effect_record_recyclerview)?.apply {
            // Each camera entry starts as one empty placeholder slot. The shadow observer later
            // fills the slots with first frames.
            setHasFixedSize(true)
            val shadowList = mutableListOf<String>()
            model.inputBean?.multiCameraInfo?.forEach { cameraInfo ->
                shadowList.add("")
            }
            snapshotAdapter = RecordSnapshotAdapter(shadowList)
            adapter = snapshotAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }

        // The horizontal camera list is visible only when there is more than one camera entry.
        // When multiCameraInfo is null its visibility is not changed here.
        model.inputBean?.also { inputBean ->
            inputBean.multiCameraInfo?.also {
                if (it.size > 1) {
                    view?.findViewById<RecyclerView>(R.id.effect_record_recyclerview)?.visibility =
                            View.VISIBLE
                }
                else {
                    view?.findViewById<RecyclerView>(R.id.effect_record_recyclerview)?.visibility =
                            View.INVISIBLE
                }
            }
        }
    }

    /**
     * Starts the camera preview with a 30 s watchdog. If the preview never starts, the timeout
     * message hides the loading dialog, shows a toast and finishes the activity.
     */
    private fun startPreview() {
        // Queued before startPreview so that a preview failing silently still triggers the
        // timeout.
        handler.sendEmptyMessageDelayed(0, 30000L)

        try {
            videoRecord.startPreview(object : IVideoPreviewListener {

                // Cancels the watchdog and hides the loading dialog once frames arrive.
                override fun onStart() {
                    handler.removeMessages(0)
                    loadingDialog.hide()
                    previewStarted = true
                    // A pending automatic start is consumed once and performed as a record-button
                    // click on the UI thread.
                    if (autoRecord) {
                        autoRecord = false
                        TaskExecutor.runOnUiThread(Runnable {
                            requireView().findViewById<EffectRecordButton>(R.id.effect_record_button).performClick()
                        })
                    }
                }
            })
        } catch (e: VideoRecordException) {
            // A synchronous start failure only hides the loading dialog. The timeout message is
            // still queued and will close the screen after 30 s.
            KLog.error(TAG, e.message.toString())
            loadingDialog.hide()
            e.printStackTrace()
        }
    }

    fun onBackPressed(): Boolean {
        view?.findViewById<ImageView>(R.id.effect_record_back_button)?.performClick()
        // The back button's handler has answered back (closed the screen or asked first) whenever
        // the view exists.
        return view != null
    }

    /**
     * Only hides the loading dialog and logs. The preview timeout is still queued.
     */
    override fun onCameraOpenFail(p0: CameraDataUtils.CameraFacing, p1: String?) {
        loadingDialog.hide()
        KLog.info(TAG, "onCameraOpenFail, cameraId = $p0")
    }

    /**
     * Last facing reported by onCameraOpenSuccess. It stays FacingUnknown until the first camera
     * opens.
     */
    private var cameraFacing = CameraDataUtils.CameraFacing.FacingUnknown

    /**
     * Stores the facing so that the camera observer can decide whether switchCamera is needed.
     */
    override fun onCameraOpenSuccess(p0: CameraDataUtils.CameraFacing) {
        KLog.info(TAG, "onCameraOpenSuccess, cameraId = $p0")
        cameraFacing = p0
        if (model.inputBean?.type.equals("open_camera")) {
        }
    }

    override fun onCameraPreviewParameter(p0: CameraDataUtils.CameraFacing, p1: PreviewParameter?) {
        KLog.info(TAG, "onCameraPreviewParameter, cameraId = $p0")
    }

    override fun onCameraRelease(p0: CameraDataUtils.CameraFacing) {
        KLog.info(TAG, "onCameraRelease, cameraId = $p0")
    }

    /**
     * Every tappable view registered in setupClickListeners is routed through this method.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.effect_record_switch_camera -> {
                videoRecord.switchCamera()
            }
            R.id.effect_record_cancel_text -> {
                // Taps that come within 500 ms of the previous one are ignored, so markFinished
                // runs once per burst.
                if (!VeMiscUtils.isRapidClick(500)) {
                    model.markFinished()
                }
            }
            R.id.effect_record_tips1 -> {
                view?.findViewById<RecordTips>(R.id.effect_record_tips1)?.visibility = View.INVISIBLE
            }
            R.id.effect_record_tips2 -> {
                view?.findViewById<RecordTips>(R.id.effect_record_tips2)?.visibility = View.INVISIBLE
            }
            R.id.effect_record_back_button -> {
                // On the first segment with no capture pending, back closes the activity directly.
                // Otherwise a dialog asks to delete the last segment, or while recording, to give
                // up and close the activity.
                if (model.index == 0 && !recordStarting.get()) {
                    activity?.finish()
                }
                else {
                    var title = context?.getString(R.string.video_editor_delete_last_video)
                    var giveUpText = context?.getString(R.string.video_editor_give_up_cancel)
                    var cancelText = context?.getString(R.string.video_editor_give_up_sure)

                    // While recording, the dialog text changes to the give-up message, and
                    // confirming finishes the activity. Otherwise confirming deletes the last
                    // segment.
                    if (model.recordState.value == RecordState.RECORDING) {
                        title = context?.getString(R.string.video_editor_request_give_up_record)
                        giveUpText = context?.getString(R.string.video_editor_give_up_cancel)
                        cancelText = context?.getString(R.string.video_editor_give_up_sure)
                    }

                    activity?.let {
                        // No dialog is shown while the activity is finishing or destroyed.
                        if (it.isFinishing || it.isDestroyed) {

                        }
                        else {
                            AlertDialog.Builder(it)
                                    .setMessage(title)
                                    .setCancelable(false)
                                    .setNegativeButton(giveUpText, null)
                                    .setPositiveButton(cancelText,
                                            if (model.recordState.value == RecordState.RECORDING) FinishActivityListener(it)
                                            else DialogInterface.OnClickListener { _, _ -> model.deleteLastSegment() })
                                    .show()
                        }
                    }
                }
            }
            // Always asks for confirmation before calling model.deleteLastSegment.
            R.id.effect_record_delete_button -> {
                var title = context?.getString(R.string.video_editor_delete_last_video)
                var giveUpText = context?.getString(R.string.video_editor_give_up_cancel)
                var cancelText = context?.getString(R.string.video_editor_give_up_sure)
                activity?.let {
                    if (it.isFinishing || it.isDestroyed) {

                    }
                    else {
                        AlertDialog.Builder(it)
                                .setMessage(title)
                                .setCancelable(false)
                                .setNegativeButton(giveUpText, null)
                                .setPositiveButton(cancelText) { dialog: DialogInterface?, which: Int ->
                                    model.deleteLastSegment()
                                }
                                .show()
                    }
                }
            }
        }
    }

    /**
     * Confirming the give-up dialog finishes the activity it was created with.
     */
    private class FinishActivityListener(private val activity: FragmentActivity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            activity.finish()
        }
    }

    private object ProgressMapper {
        /**
         * Maps a tick count of the 16 ms photo timer to progress. Example: tick 16 gives 0.96 and
         * tick 17 gives 1.02, so the photo completes on the 18th emission, about 288 ms in.
         */
        fun toProgress(it: Long) = it * 0.06f
    }

    /**
     * Error handler for the photo progress timer; it only prints the stack trace.
     */
    private object PrintStackTraceConsumer : Consumer<Throwable> {
        override fun accept(p0: Throwable?) {
            p0?.printStackTrace()
        }
    }

    /**
     * Error handler for the fake video progress ticker; it only prints the stack trace.
     */
    private object PrintErrorConsumer : Consumer<Throwable> {
        override fun accept(it: Throwable?) {
            it?.printStackTrace()
        }
    }

    /**
     * Stops timers and the pending filter message, then detaches every listener and releases the
     * recorder. The listeners are cleared before release so that no callback reaches this fragment
     * afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!destroyed) {
            destroyed = true

            handler.removeMessages(ProgressMsg.FILTER_MESSAGE)
            tipsDisposable?.dispose()
            progressDisposable?.dispose()
            // stop camera and record
            loadingDialog.hide()
            videoRecord.reset()
            videoRecord.setVideoMode(false)
            videoRecord.setAudioRecordListener(null)
            videoRecord.setRecordListener(null)
            videoRecord.setFaceDetectionListener(null)
            videoRecord.setCameraEventCallback(null)
            videoRecord.setPreviewSnapshotListener(null)
            videoRecord.setMediaRecordErrorListener(null)
            videoRecord.release()
        }
    }

    private var lastFaceStatusTime = 0L

    /**
     * Throttles face status to one handled update per 200 ms. Only status 1 (hide hint) and status
     * 2 (show hint) have an effect.
     */
    override fun onFaceStatus(statue: Int) {
        val currentTime = System.currentTimeMillis()
        // Example: updates at 0, 150 and 250 ms. The one at 150 ms is dropped and the one at 250
        // ms is handled.
        if (currentTime > lastFaceStatusTime + 200L) { // 最多200ms 处理一次人脸消息
            lastFaceStatusTime = currentTime
            if (statue == 1) {
                handler.sendEmptyMessage(ProgressMsg.SHOW_FACE_DETECT_MSG)
            }
            else if (statue == 2) {
                handler.sendEmptyMessage(ProgressMsg.STOP_FACE_DETECT_MSG)
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        KLog.info(TAG, "onHiddenChanged, hidden = $hidden")
    }

    /**
     * Resets the record button, pauses the recorder, and drops pending timeout, face and progress
     * messages, so none of them runs while paused.
     */
    override fun onPause() {
        super.onPause()
        view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.reset()
        videoRecord.onPause()

        handler.removeMessages(0)
        handler.removeMessages(ProgressMsg.SHOW_FACE_DETECT_MSG)
        handler.removeMessages(ProgressMsg.STOP_FACE_DETECT_MSG)
        handler.removeMessages(ProgressMsg.PROGRESS_CHANGE_MSG)
    }

    /**
     * Starts the fake ticker on the first real progress report, then posts the real value scaled
     * by 1000. Example: 0.42 is posted as arg1 420.
     */
    override fun onProgress(v: Float) {
        startFakeProgress(v)

        KLog.info(TAG, "real progress = $v")
        val message = Message()
        message.what = ProgressMsg.PROGRESS_CHANGE_MSG
        message.arg1 = (v * 1000).toInt()
        message.obj = true
        handler.sendMessage(message)
    }

    override fun onStart(p0: Boolean) {
    }

    /**
     * Hides the face hint and reloads CommonSettings on each resume. It also clears a leftover
     * start guard and resets a model whose recording had finished, so the screen is ready for
     * another take.
     */
    override fun onResume() {
        super.onResume()
        handler.sendEmptyMessage(ProgressMsg.SHOW_FACE_DETECT_MSG)

        CommonSettings.reload()

        // Only later resumes resume the recorder. The first resume follows setupCamera, which has
        // already started the preview.
        if (resumedOnce) {
            try {
                KLog.debug(TAG, "onResume")
                videoRecord.onResume()
            } catch (e: VideoRecordException) {
                KLog.error(TAG, "record onResume() error:", e)
            }
        }
        else {
            resumedOnce = true
        }
        if (model.recordState.value != RecordState.NONE) {
            recordStarting.set(false)

            if (model.isFinished()) {
                model.resetRecording()
            }
        }
    }

    /**
     * For video, a snapshot taken while recording becomes the segment's first frame, and one taken
     * after stopping becomes its shadow. For photos, the snapshot is the captured result, and a
     * progress timer animates the button before it is stored.
     */
    override fun onScreenSnapshot(p0: Int, path: String?) {
        if (model.isVideoOutput()) {
            TaskExecutor.runOnUiThread(Runnable {
                if (model.recordState.value == RecordState.RECORDING) {
                    model.appendFirstFrame(path)
                }
                else {
                    model.appendShadow(path)
                }
            })
        }
        else {
            progressDisposable?.dispose()
            // Replaces any running timer. When progress reaches 1 the start guard is cleared, the
            // snapshot path is added as video, first frame and shadow, and the result is reported.
            progressDisposable = Flowable.interval(16, TimeUnit.MILLISECONDS)
                    .map(ProgressMapper::toProgress)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        model.updateProgress(it)
                        if (it >= 1f) {
                            progressDisposable?.dispose()
                            recordStarting.set(false)
                            model.appendVideo(path)
                            model.appendFirstFrame(path)
                            model.appendShadow(path)
                            finishRecording()
                        }
                    }, PrintStackTraceConsumer)
        }
    }

    /**
     * Unzips the bundled template into the template directory only when that directory does not
     * exist yet.
     */
    private fun copyFilterTemplate() {
        if (!FileUtils.isFileExists(getTemplateDir())) {
            FileUtils2.copyAssetsAndUnZip(context, "template_filter.zip", getTemplateDir())
        }
    }

    private fun requestRecordPermissions() {
        // Video, or a missing camera info, also needs RECORD_AUDIO. Photo capture asks only for
        // camera and storage.
        val permissions = if (model.currentCameraInfo?.isTakeVideo() ?: true) {
            arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
        else {
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        VePermissionUtils.permission(true, *permissions).callback(object : VePermissionUtils.FullCallback {
            override fun onDenied(permanentlyDenied: MutableList<String>?, denied: MutableList<String>?) {
                // Shows the manual settings dialog when the denied list is null or not empty. When
                // every permission is granted, the countdown flow starts instead.
                if (denied?.isNotEmpty() ?: true) {
                    RequestPermissionHelper(activity as Activity).showManualSettingsDialog()
                }
            }

            override fun onGranted(granted: MutableList<String>?) {
                startRecordingWithCountdown()
            }
        }).request()
    }

    /**
     * Sets the start guard first, so further button presses are ignored. It then either captures
     * at once or shows a CountdownFragment that calls captureOrRecord when the countdown ends.
     */
    private fun startRecordingWithCountdown() {
        recordStarting.set(true)
        view?.findViewById<RecordTips>(R.id.effect_record_tips1)?.visibility = View.INVISIBLE
        view?.findViewById<RecordTips>(R.id.effect_record_tips2)?.visibility = View.INVISIBLE
        // A null or zero countDown captures immediately.
        if ((model.currentCameraInfo?.countDown ?: 0) == 0) {
            captureOrRecord()
        }
        else {
            // Because of the check above the count here is non-zero; a null value would fall back
            // to 1.
            val countdownFragment = CountdownFragment.newInstance(model.currentCameraInfo?.countDown ?: 1)
            countdownFragment.setCountDownListener(
                    CountdownFragmentListener(countdownFragment, this)
            )
            fragmentManager?.run {
                beginTransaction()?.add(R.id.effect_record_count_down, countdownFragment)
                        ?.commitAllowingStateLoss()
            }

        }
    }

    /**
     * Sends the record-finish filter event and reports the video of the current segment. The
     * report always happens on the handler's main looper.
     */
    private fun finishRecording() {
        // Calls from another thread post this same method to the handler and return.
        if (Looper.myLooper() != handler.looper) {
            handler.post(this::finishRecording)
        }
        else {
            sendFilterEvent(OrangeFilterEvent.EVENT_RECORD_FINISH)
            recordListener?.onRecordFinished(model.count, model.getVideoList().value?.getOrNull(model.index))
        }
    }

    /**
     * Recorder stop callback. It acts only when the state is FINISH and this fragment started the
     * capture. A finished model is reset; otherwise the result is converted to GIF first if needed
     * and then reported.
     */
    override fun onStop(p0: Boolean) {
        val isRecording = recordStarting.get()
        if (model.recordState.value == RecordState.FINISH && isRecording) {
            recordStarting.set(false)
            if (model.isFinished()) {
                model.resetRecording()
            }
            else {
                // GIF output reports the result after conversion whether the conversion succeeded
                // or failed.
                if (model.isGifOutput()) {
                    loadingDialog.show(this, "video to gif")
                    model.convertToGif(object : IVideoToGifListener {
                        override fun onError(errorType: Int, errorMessage: String) {
                            loadingDialog.hide()
                            finishRecording()
                        }

                        override fun onSuccess() {
                            loadingDialog.hide()
                            finishRecording()
                        }
                    })
                }
                else {
                    finishRecording()
                }
            }
        }
    }

    override fun onVideoRecordError(p0: Int, p1: String?) {
        KLog.error(TAG, "record error, message = $p1")
    }

    override fun onVolume(p0: Int, p1: Int) {
    }

    /**
     * The order matters: initData creates the model used by setupCamera, and setupCamera creates
     * the videoRecord used by the click listeners.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()

        setupCamera()

        setupClickListeners()
    }

    /**
     * Record-button presses go through requestRecordPermissions and are ignored while
     * recordStarting is set. Cancel marks the model finished.
     */
    private fun setupClickListeners() {
        view?.findViewById<ImageView>(R.id.effect_record_delete_button)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.effect_record_cancel_text)?.setOnClickListener(this)
        requireView().findViewById<RecordTips>(R.id.effect_record_tips1).setOnClickListener(this)
        view?.findViewById<RecordTips>(R.id.effect_record_tips2)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.effect_record_back_button)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.setOnClickListener(this)

        view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.setPressListener(object :
                EffectRecordButton.IRecordPressListener {
            override fun onCacnel() {
                model.markFinished()
            }

            override fun onClick() {
                if (!recordStarting.get()) {
                    requestRecordPermissions()
                }
            }
        })

        view?.findViewById<ScaleVideoSurfaceView>(R.id.effect_record_surfaceview)
                ?.setVideoViewListener(object : ScaleVideoSurfaceView.IVideoViewGestureListener {
                    // Double tap switches the camera only for open_camera flows whose camera info
                    // allows switching.
                    override fun onDoubleTap(event: MotionEvent?) {
                        if (model.currentCameraInfo?.switchCamera == true && model.inputBean?.type.equals("open_camera")) {
                            videoRecord.switchCamera()
                        }
                    }

                    // Maps the gesture scale to a zoom level. Example: scale 0.5 with maxZoom 60
                    // sets zoom 30. A maxZoom of 0 means zoom is not supported, so the gesture is
                    // ignored.
                    override fun onScale(scale: Float) {
                        val maxZoom = videoRecord.maxZoom
                        if (maxZoom == 0) {
                            return
                        }
                        videoRecord.setZoom((scale * maxZoom).toInt())
                    }

                    // Focuses and meters at the tap, then moves the focus animation so it is
                    // centered on that point. Example: a tap at x 300 with a view width of 80
                    // gives a left margin of 260.
                    override fun onSingleTapConfirmed(event: MotionEvent?) {

                        if (event != null) {
                            videoRecord.focusAndMetering(event.x, event.y, false)
                            view?.findViewById<CameraFocusAnimatorView>(R.id.effect_record_focus_view)
                                    ?.let { focusAnimationView ->
                                        (focusAnimationView.layoutParams as ViewGroup.MarginLayoutParams?)?.let { layoutParams ->
                                            layoutParams.setMargins(
                                                    event.x.toInt() - focusAnimationView.width / 2,
                                                    event.y.toInt() - focusAnimationView.height / 2,
                                                    0,
                                                    0
                                            )
                                            focusAnimationView.layoutParams = layoutParams
                                            focusAnimationView.playFocusAnimation()
                                        }
                                    }
                        }
                    }
                })
    }

    /**
     * Configures and starts the recorder once for the view. A loading dialog stays up until the
     * preview starts or fails.
     */
    private fun setupCamera() {
        // SurfaceView 置于最上层
        view?.findViewById<ScaleVideoSurfaceView>(R.id.effect_record_surfaceview)?.apply {
            // Puts the preview SurfaceView above the other views of the window, including other
            // media surfaces.
            setZOrderOnTop(true)
            setZOrderMediaOverlay(true)
        }

        // Tip 1 is shown once per install for open_camera flows. The flag is cleared first, and a
        // 3 s timer hides the tip.
        if (PrefUtil.getBoolean("sharedpref_show_tips1", true)) {
            if (model.inputBean?.type.equals("open_camera")) {
                PrefUtil.putBoolean("sharedpref_show_tips1", false)
                requireView().findViewById<RecordTips>(R.id.effect_record_tips1).text =
                        getString(R.string.video_editor_click_to_shot)
                requireView().findViewById<RecordTips>(R.id.effect_record_tips1).visibility = View.VISIBLE
                tipsDisposable?.dispose()
                tipsDisposable = Flowable.timer(3, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            requireView().findViewById<RecordTips>(R.id.effect_record_tips1).visibility = View.INVISIBLE
                            tipsDisposable?.dispose()
                        }
            }
        }

        loadingDialog = VeCommonLoadingDialog()
        activity?.run {
            loadingDialog.showLoading(this, "EffectRecord Dialog")
        }
        // Creates the recorder on the preview surface at the R540P resolution.
        videoRecord = VideoRecord(context,
                requireView().findViewById<ScaleVideoSurfaceView>(R.id.effect_record_surfaceview), ResolutionType.R540P)
        // Same size rules as in the camera observer: screen size when no camera info is set, and
        // 540x960 when either value is 0.
        outputWidth = model.currentCameraInfo?.outputWidth ?: ScreenUtils.getScreenWidth()
        outputHeight = model.currentCameraInfo?.outputHeight ?: ScreenUtils.getScreenHeight()
        if (outputWidth == 0 || outputHeight == 0) {
            outputWidth = 540
            outputHeight = 960
        }
        videoRecord.resetOutputSize()
        if (model.currentCameraInfo?.outputWidth != 0 && model.currentCameraInfo?.outputHeight != 0) {
            videoRecord.setOutputSize(outputWidth, outputHeight)
        }
        videoRecord.setAspectRatio(AspectRatioType.ASPECT_RATIO_OTHER, 0, 0)
        videoRecord.setRecordListener(this)
        videoRecord.setAudioRecordListener(this)
        videoRecord.setPreviewSnapshotListener(this)
        videoRecord.setMediaRecordErrorListener(this)
        videoRecord.setFaceDetectionListener(this)
        videoRecord.setCameraEventCallback(this)
        // Video mode follows the model's output type. Photo output records no video and relies on
        // preview snapshots.
        videoRecord.setVideoMode(model.isVideoOutput())
        videoRecord.setYyVersion(VeMiscUtils.getAppVersionName())
        if (model.isVideoOutput()) {
            view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.max =
                    model.currentCameraInfo?.recordDuration ?: 1000f
        }
        else {
            view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.max = 1000f
        }

        // The starting camera is front-facing unless the camera info asks for the back camera.
        if (model.currentCameraInfo?.frontCamera ?: true) {
            videoRecord.setCameraFacing(CameraDataUtils.CameraFacing.FacingFront)
        }
        else {
            videoRecord.setCameraFacing(CameraDataUtils.CameraFacing.FacingBack)
        }

        if (model.currentCameraInfo?.switchCamera == true) {
            view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.visibility = View.VISIBLE
        }
        else {
            view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.visibility = View.INVISIBLE
        }

        videoRecord.setRecordSpeed(1f / (model.currentCameraInfo?.speed ?: 1f))

        // The effect is applied before the preview starts, so that the first frames are already
        // filtered.
        applyEffect()
        CommonSettings.reload()
        CommonSettings.setEnabled(true)
        startPreview()
    }

    private fun getTemplateDir(): String {
        return RuntimeInfo.sAppContext.filesDir.path + "/template_filter"
    }

    private fun getEffectFilePath(): String {
        return getTemplateDir() + "/effect0.ofeffect"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Ends the recorder's segment. For video that is not finished yet, it takes a shadow snapshot,
     * which onScreenSnapshot stores as a shadow because the state is no longer RECORDING. It also
     * stops the fake progress ticker and drops queued progress updates.
     */
    private fun stopRecording() {
        videoRecord.finishRecord()
        if (model.isVideoOutput()) {
            if (!model.isFinished()) {
                videoRecord.takePreviewSnapshot(model.createShadowPath(), outputWidth, outputHeight, 0, 100, false)
            }
        }
        progressDisposable?.dispose()
        handler.removeMessages(ProgressMsg.PROGRESS_CHANGE_MSG)
    }

    /**
     * For video, it sets a new output path and starts recording, then takes a snapshot that
     * becomes the first frame. For photos only the snapshot is taken, and onScreenSnapshot
     * completes the capture.
     */
    private fun captureOrRecord() {
        if (model.isVideoOutput()) {
            videoRecord.setOutputPath(model.createVideoPath())
            // The mask-video filter (type 22) has to report onPrepared before recording can start,
            // so the start is deferred to that callback.
            if (filterId != FilterIdConstants.INVALID_FILTER_ID && filterType == 22) {
                videoRecord.recordFilterSessionWrapper.setMaskVideoEventCallBack(filterId, object : MaskVideoFilter.MaskVideoEventCallBack {
                    // Sends the mask parameters with the next sequence number, then starts
                    // recording from 0, takes the first-frame snapshot and sends the record-start
                    // event.
                    override fun onPrepared() {
                        val effectConfigs: HashMap<Int, Any?> =
                                hashMapOf((64 to 0))
                        effectConfigs[32] = 1
                        effectConfigs[128] = sequence++
                        videoRecord.recordFilterSessionWrapper.updateFilterParams(filterId, effectConfigs)
                        videoRecord.setStartPosition(0)
                        videoRecord.startRecord()
                        videoRecord.takePreviewSnapshot(model.createFirstFramePath(), outputWidth, outputHeight, 0, 100,
                                false)
                        sendFilterEvent(OrangeFilterEvent.EVENT_RECORD_START)
                    }
                })
                // Returns here so that the first-frame snapshot at the end is not taken twice. It
                // is taken inside onPrepared instead.
                return
            }
            else {
                videoRecord.setStartPosition(0)
                videoRecord.startRecord()
                sendFilterEvent(OrangeFilterEvent.EVENT_RECORD_START)
            }
        }
        // Takes the first-frame snapshot for video that is not using the mask filter, and the
        // captured image for photos.
        videoRecord.takePreviewSnapshot(model.createFirstFramePath(), outputWidth, outputHeight, 0, 100, false)
    }

    /**
     * Resolves the current camera's effect file and loads it into the recorder's filter session.
     * The filter is created on the first call and later only receives the new path when the path
     * changes.
     */
    private fun applyEffect() {
        val recordFilterSessionWrapper = videoRecord.recordFilterSessionWrapper
        // The NORMAL_EFFECT value selects the bundled template effect, which is unzipped on first
        // use. Any other value is resolved against model.backgroundMusicPath.
        var filePath = if (model.currentCameraInfo?.effectPath.equals("NORMAL_EFFECT")) {
            copyFilterTemplate()
            getEffectFilePath()
        }
        else {
            VideoEditOptions.getResAbsolutePath(model.backgroundMusicPath, model.currentCameraInfo?.effectPath)
        }

        // A missing or non-existent file leaves the current filter and lastEffectPath unchanged.
        if (filePath == null || !FileUtils.isFileExists(filePath)) {
            KLog.info(TAG, "effect path is null or not exist, please check it.")
            return
        }

        Log.d(TAG, "record effect path is $filePath")

        val parentDir = getParentDir(filePath)

        var configBean: UIInfoConf? = null
        try {
            // The uiinfo.conf next to the effect file is optional. A read failure leaves
            // configBean null, and filterType stays 8.
            configBean = UIInfoConf.fromFile(File("$parentDir/uiinfo.conf"))
        } catch (e: Exception) {

        }

        var videoType: VideoEditBean.VideoType? = null

        if (configBean != null) {
            videoType = EffectUtils.getVideoType(configBean.videoConfig)
        }

        val params: MutableMap<Int, Any> = hashMapOf()

        // The type is reset on each call. Only the first call's type is used to create the filter;
        // later calls update that same filter.
        filterType = 8

        if (videoType == VideoEditBean.VideoType.MERGED_VIDEO) {
            filterType = 22
        }
        else if (videoType == VideoEditBean.VideoType.VIDEO_LIST) {
            filterType = 20
            if (configBean != null) {
                EffectUtils.copyVideos(configBean.videoConfig)?.also { list: List<VideoEffectConfig> ->

                    // 视频路径相对特效目录，改为绝对路径
                    list.forEach {
                        // Example: parentDir /a/fx with videoPath clip.mp4 becomes /a/fx/clip.mp4.
                        // The copied configs are then sent to the filter as JSON.
                        it.videoPath = "$parentDir${File.separator}${it.videoPath}"
                    }

                    params[64] = Gson().toJson(list)
                }
            }
        }

        // 首次创建滤镜
        if (filterId == FilterIdConstants.INVALID_FILTER_ID) {
            // Created once. Afterwards filterId is reused for all later updates and events.
            filterId = recordFilterSessionWrapper.addFilter(filterType, "-1")
        }

        Log.d(TAG, "filterID is $filterId")

        val previousPath = lastEffectPath
        // 路径不变不做更新
        if (previousPath?.equals(filePath) == true) {
            return
        }

        // The path is added to any video-list params built above, and both are sent in one update.
        params[1] = filePath

        recordFilterSessionWrapper.updateFilterParams(filterId, params)
        lastEffectPath = filePath

        // The voice change mode is read from the effect's directory and set along with each new
        // effect.
        recordFilterSessionWrapper.setVoiceChangeMode(
                EffectConfigBean.beanWithDirectory(File(filePath).parent).voiceChangeMode)

        // Sends the effect-loaded event only after the filter has the new path.
        sendFilterEvent(OrangeFilterEvent.EVENT_EFFECT_LOADED)
    }

    private fun getParentDir(filePath: String): String {
        return File(filePath).parent
    }

    /**
     * The listener receives the model's count and the video of the current segment when
     * finishRecording runs.
     */
    fun setRecordListener(blockListener: EffectRecordListener?) {
        recordListener = blockListener
    }

    interface EffectRecordListener {
        fun onRecordFinished(requestId: Int, outputPath: String?)
    }

    /**
     * Queues the status on the main handler, so filter events reach the filter on the main thread
     * in the order they were sent.
     */
    private fun sendFilterEvent(status: Int) {
        val message = Message()
        message.what = ProgressMsg.FILTER_MESSAGE
        message.arg1 = status
        handler.sendMessage(message)
    }

    /**
     * Starts a ticker that pushes progress ahead of the sparse real reports during video
     * recording. It does nothing if a ticker is already running.
     */
    private fun startFakeProgress(realProgress: Float) {
        if (progressDisposable == null || progressDisposable?.isDisposed == true) {

            progress = 0f
            // The period is 100 ms divided by the speed, rounded. Example: speed 2 ticks every 50
            // ms, and speed 0.5 every 200 ms.
            progressDisposable = Flowable.interval(
                    (100 / (model.currentCameraInfo?.speed ?: 1f)).roundToInt().toLong(),
                    TimeUnit.MILLISECONDS)
                    .onBackpressureBuffer()
                    .observeOn(Schedulers.io())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Once recording stops, the ticker disposes itself and drops queued
                        // progress, so the button does not advance after the segment ends.
                        if (model.recordState.value != RecordState.RECORDING) {
                            progressDisposable?.dispose()
                            handler.removeMessages(ProgressMsg.PROGRESS_CHANGE_MSG)
                        }
                        else {
                            val message = Message()
                            message.what = ProgressMsg.PROGRESS_CHANGE_MSG
                            // Example: a first real progress of 0.3 at tick 0 gives 100 + 300 =
                            // 400, and tick 2 gives 600. The handler keeps the maximum, so these
                            // values never lower a larger real progress.
                            message.arg1 = ((it + 1) * 100 + realProgress * 1000).toInt()
                            handler.sendMessage(message)

                            KLog.info(TAG, "fake progress = ${it * 100}")
                        }
                    }, PrintErrorConsumer)
        }
    }

    companion object {
        private const val TAG = "EffectRecordFragment"
    }
}
