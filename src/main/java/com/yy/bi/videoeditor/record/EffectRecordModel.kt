/*
 * Holds the state of a multi-segment effect recording: four LiveData lists of segment videos,
 * durations, first-frame images and shadow images, plus the current segment index and a
 * RecordState. createFirstFramePath appends a zero duration and posts RECORDING, and
 * createVideoPath appends the segment's output path. updateProgress then writes the active
 * segment's elapsed milliseconds and switches to FINISH once the camera's limit is reached.
 * resetRecording and deleteLastSegment trim the last entries, convertToGif swaps the current video
 * for a GIF, and toRecordData copies everything into an EffectRecordData.
 */
package com.yy.bi.videoeditor.record

import com.bi.baseapi.media.EffectRecordData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dralavo.commonutil.thread.TaskExecutor
import com.yy.bi.videoeditor.utils.FileUtils2
import com.ycloud.api.process.IMediaListener
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.services.VeServices
import com.yy.bi.videoeditor.util.FFmpegHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.common.FileUtils
import java.io.File

class EffectRecordModel : ViewModel() {

    var recordState = MutableLiveData<RecordState>()
        private set

    val recordDir: String = VeServices.getInstance().cacheSrv.tempCacheDir.absolutePath

    //保存inputbean对象方便后续使用
    var inputBean: InputBean? = null

    /**
     * 当前处于第几段，设置时同步更新当前镜头信息
     */
    var index: Int = 0
        set(index) {
            // Selecting a segment beyond multiCameraInfo leaves the previous camera info in place,
            // because getOrNull returns null and the block is skipped.
            field = index
            inputBean?.multiCameraInfo?.getOrNull(index)?.run {
                cameraInfoLiveData.value = this
            }
        }

    //是否完成录制
    private var finished = false

    //替换处于第几段
    private var replaceIndex = -1

    /**
     * Backing store for currentCameraInfo and getCurrentCamera; only the index setter fills it, so
     * it stays empty until index is assigned while inputBean is set.
     */
    private val cameraInfoLiveData = MutableLiveData<InputBean.CameraInfo>()

    //当前镜头信息
    val currentCameraInfo: InputBean.CameraInfo?
        get() {
            return cameraInfoLiveData.value
        }


    //多段视频时长列表
    private val durationList = MutableLiveData<ArrayList<Float>>()
    //多段视频的第一帧图片列表
    private val firstFrameList = MutableLiveData<ArrayList<String>>()

    /**
     * Segment output paths; entries are added by createVideoPath or appendVideo, and convertToGif
     * replaces the entry at index.
     */
    private val videoList = MutableLiveData<ArrayList<String>>()

    /**
     * Shadow image paths; only deleteLastSegment removes entries, resetRecording leaves them in
     * place.
     */
    private val shadowList = MutableLiveData<ArrayList<String>>()

    var count: Int = 0
        private set

    /**
     * 存储在disk中的拍照声音文件路径
     */
    val recordPictureSoundPath: String by lazy {
        recordDir + File.separator+ "screenshot.mp3"
    }


    /**
     * Each list starts empty and non-null, so the later value?.apply blocks on them run instead of
     * being skipped.
     */
    init {
        if (videoList.value == null) {
            videoList.value = arrayListOf()
        }

        if (durationList.value == null) {
            durationList.value = arrayListOf()
        }

        if (firstFrameList.value == null) {
            firstFrameList.value = arrayListOf()
        }

        if (shadowList.value == null) {
            shadowList.value = arrayListOf()
        }

        recordState.value = RecordState.NONE


        //拍照声音文件不存在时，从assets拷贝到缓存目录
        Observable.just(recordPictureSoundPath)
                .filter { !File(it).exists() }
                .map { File(it).parent }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { parentPath ->
                    FileUtils2.copyAssetsToPath(RuntimeInfo.sAppContext,
                            "screenshot.mp3", parentPath)
                }
    }

    /**
     * 当前镜头信息
     */
    fun getCurrentCamera() = cameraInfoLiveData

    /**
     * 背景音乐
     */
    var backgroundMusicPath: String ? = null

    fun setReplaceIndex(replaceIndex: Int) {
        this.replaceIndex = replaceIndex
    }

    fun markFinished() {
        finished = true
        recordState.value = RecordState.FINISH
    }

    /**
     * 当前是否已经完成录制。包括视屏/gif/照片。
     */
    fun isFinished(): Boolean {
        return  finished
    }

    fun createVideoPath(): String {
        val recordDir = File(recordDir)
        if (!recordDir.exists()) {
            recordDir.mkdirs()
        }
        // The camera id plus the millisecond timestamp keeps names apart across segments; with a
        // null inputBean the text null goes into the name.
        val targetPath = this.recordDir + File.separator + "record_video_" + inputBean?.id + System.currentTimeMillis() + ".mp4"
        videoList.value?.apply {
            add(targetPath)
        }
        // Reposting the same mutated list is what notifies observers, since the list object itself
        // never changes.
        videoList.postValue(videoList.value)
        KLog.e("EffectRecordModel", "tempPath = $targetPath")
        return targetPath
    }

    /**
     * video或者gif的路径
     */
    fun appendVideo(path: String?) {
        path?.let {
            videoList.value?.apply {
                add(path)
            }
            // Assigning the list back to itself triggers observers; nothing is added or emitted
            // when path is null.
            videoList.value = videoList.value
        }
    }

    /**
     * video第一帧的路径
     */
    fun appendFirstFrame(path: String?) {
        path?.let {
            firstFrameList.value?.apply {
                add(path)
            }
            firstFrameList.value = firstFrameList.value
        }
    }

    fun appendShadow(path: String?) {
        path?.let {
            shadowList.value?.apply {
                add(path)
            }
            shadowList.value = shadowList.value
        }
    }

    fun getShadowList() = shadowList

    fun getDurationList() = durationList

    fun getVideoList() = videoList

    fun getFirstFrameList() = firstFrameList

    /**
     * 生成录制的第一帧图片路径，并开始记录本段时长
     */
    fun createFirstFramePath(): String {
        // Appending 0f below opens the duration slot that updateProgress later fills at index;
        // without this call updateProgress finds no slot and returns early.
        val targetPath = recordDir + File.separator + "first_frame_" + inputBean?.id + System.currentTimeMillis() + ".jpg"
        val file = File(targetPath)
        if (file.exists()) {
            FileUtils.delete(targetPath)
        }
        recordState.postValue(RecordState.RECORDING)
        durationList.value?.apply {
            add(0f)
        }
        durationList.postValue(durationList.value)
        return targetPath
    }

    fun createShadowPath(): String {
        return recordDir + File.separator + "shadow_" + inputBean?.id + System.currentTimeMillis() + ".jpg"
    }

    /**
     * progress单位是s
     */
    fun updateProgress(progress: Float) {
        //录制时长时回调
        durationList.value?.apply {
            // Progress arrives in seconds and is stored in milliseconds, so 2.5 becomes 2500; with
            // index 1 and only one slot the update is ignored.
            if (isEmpty() || index >= size) {
                return
            }

            set(index, progress * 1000)
            durationList.value = durationList.value

            KLog.e("EffectRecordModel","video index = ${index}, progress = $progress")

            val maxDur = durationList.value?.getOrNull(index) ?: return

            // Non-video segments use a fixed limit of 1000, so a photo segment finishes once
            // progress reaches 1 second; a video segment without camera info gets 0 and finishes
            // on the first update.
            val recordMaxDuration = if (isVideoOutput()) {
                currentCameraInfo?.recordDuration ?: 0f
            } else {
                1000f
            }

            // Checking the current state keeps FINISH from being set and emitted again on later
            // callbacks.
            if (maxDur >= recordMaxDuration && recordState.value != RecordState.FINISH) {
                //录制完了
                recordState.value = RecordState.FINISH
            }
        }
    }

    /**
     * Drops the last video, duration and first frame so the current segment can be recorded again,
     * without moving index; shadow paths are kept and only re-emitted.
     */
    fun resetRecording() {
        //重置视频列表
        videoList.value?.apply {
            if (!isEmpty()) {
                //删除这本video
                remove(last())
                videoList.value = videoList.value
            }
        }

        //重置时长
        durationList.value?.apply {
            if (!isEmpty()) {
                //删除这本时长
                removeAt(lastIndex)
                durationList.value = durationList.value
            }
        }

        //如果有firstframe
        firstFrameList.value?.apply {
            if (!isEmpty()) {
                //删除这本记录
                remove(last())
                firstFrameList.value = firstFrameList.value
            }
        }


        shadowList.value = shadowList.value

        finished = false
        recordState.value = RecordState.NONE
    }

    fun deleteLastSegment() {
        // Nothing is removed while on the first segment; otherwise the last entry of each list is
        // dropped and index steps back, which also reloads that segment's camera info through the
        // index setter.
        if (index <= 0) return


        videoList.value?.apply {
            if (isEmpty()) return@apply
            remove(last())
            videoList.value = videoList.value
        }

        durationList.value?.apply {
            if (isEmpty()) return@apply
            removeAt(lastIndex)
            durationList.value = durationList.value
        }

        firstFrameList.value?.apply {
            if (isEmpty()) return@apply
            remove(last())
            firstFrameList.value = firstFrameList.value
        }

        shadowList.value?.apply {
            if (isEmpty()) return@apply
            remove(last())
            shadowList.value = shadowList.value
        }

        recordState.value = RecordState.NONE
        index = index - 1
    }

    /**
     * 当前段是否输出视频（mp4或gif）
     */
    fun isVideoOutput(): Boolean {
        // Case-insensitive suffix test on the current camera's outputPath: clip.GIF and clip.mp4
        // count, while clip.jpg or a missing camera gives false.
        return inputBean?.multiCameraInfo?.getOrNull(index)?.outputPath?.lowercase()?.run { endsWith(".mp4") || endsWith(".gif") }
                ?: false
    }

    fun isGifOutput(): Boolean {
        return inputBean?.multiCameraInfo?.getOrNull(index)?.outputPath?.lowercase()?.run { endsWith(".gif") }
                ?: false
    }

    /**
     * Converts the video at the current index with FFmpeg; both callbacks hop to the UI thread and
     * release the helper, and on success the list entry is swapped for the GIF path before
     * onSuccess is called.
     */
    fun convertToGif(listener: IVideoToGifListener?) {
        val gifPath = createGifPath()

        val ffmpegHelper = FFmpegHelper()

        ffmpegHelper.setMediaListener(object : IMediaListener {
            override fun onEnd() {
                TaskExecutor.runOnUiThread {
                    ffmpegHelper.release()
                    //将之前的video换成gif视屏
                    videoList.value?.apply {
                        // An empty list skips the swap, but onSuccess is still called afterwards.
                        if (isEmpty()) return@apply
                        set(index, gifPath)
                        videoList.value = videoList.value
                    }
                    listener?.onSuccess()
                }
            }

            override fun onProgress(progress: Float) {
            }

            override fun onError(errtype: Int, errmsg: String) {
                TaskExecutor.runOnUiThread {
                    ffmpegHelper.release()
                    listener?.onError(errtype, errmsg)
                }
            }

            override fun onExtraInfo(what: Int, msg: String) {
            }

        })

        // Removes any file already at the target path before the conversion starts.
        FileUtils.delete(gifPath)

        //将当前index的video文件转换成gif
        ffmpegHelper.videoToGif(videoList.value?.getOrNull(index), gifPath)
    }

    fun createGifPath(): String {
        return recordDir + File.separator + "gif_" + inputBean?.id + System.currentTimeMillis() + ".gif"
    }

    /**
     * 当前镜头的背景音乐与设置的背景音乐一致时返回该路径，否则返回null
     */
    fun resolveBackgroundMusic(): String? {
        // Returns the stored music only when both values are non-empty and equal; a null, empty or
        // different camera track yields null.
        return if (backgroundMusicPath != null && !currentCameraInfo?.backgroundMusic.isNullOrEmpty() && backgroundMusicPath == currentCameraInfo?.backgroundMusic) backgroundMusicPath else null
    }

    fun toRecordData(): EffectRecordData {
        return EffectRecordData().apply {
            index = this@EffectRecordModel.index
            videoList = this@EffectRecordModel.videoList.value
            durationList = this@EffectRecordModel.durationList.value?.toFloatArray()
            shadowList = this@EffectRecordModel.shadowList.value
            // The state is stored by ordinal, 0 to 2, matching RecordState.fromCode; a null state
            // is stored as 0.
            state = this@EffectRecordModel.recordState.value?.ordinal ?: 0
            replaceIndex = this@EffectRecordModel.replaceIndex
            firstFrameList = this@EffectRecordModel.firstFrameList.value
        }
    }
}
