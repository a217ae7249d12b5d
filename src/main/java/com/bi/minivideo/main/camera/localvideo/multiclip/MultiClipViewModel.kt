/*
 * Collects local photos and videos as clips and saves them as one draft video, exposing its lists
 * to the UI as LiveData. Picked items go into imageList, videoList and selectedList.
 * convertPhotosWithProgress turns the selected photos into short videos, and addClip puts every
 * item into localItems with a matching ClipInfo in clipVideoList. mergedList is rebuilt whenever
 * imageList, videoList or localItems is set. Saving runs in a fixed order: prepareDraftClips sets
 * the draft and output paths, each clip is transcoded in turn, the outputs are concatenated into
 * the draft's src file, a cover is snapshotted and the draft record is stored. Progress runs 0–50
 * during transcoding and 50–100 during concatenation.
 */
package com.bi.minivideo.main.camera.localvideo.multiclip

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bi.minivideo.camera.IMediaInfo
import com.bi.minivideo.data.bean.VideoInfo
import com.bi.minivideo.data.core.ICameraCore
import com.bi.minivideo.draft.DraftManager
import com.bi.minivideo.main.camera.VideoRecordConstants
import com.bi.minivideo.main.camera.localvideo.SnapshotFrame
import com.bi.minivideo.main.camera.localvideo.presenter.ClipVideoInfo
import com.bi.minivideo.main.camera.model.CameraModel
import com.bi.minivideo.opt.RecordPrivate
import com.bi.minivideo.utils.ConfigUtil
import com.bi.utils.HiidoReporter
import com.ycloud.api.process.IMediaListener
import com.ycloud.api.config.ImageSegment
import com.ycloud.api.process.ImageToVideoProcessor
import com.ycloud.api.process.VideoConcat
import com.ycloud.api.process.VideoSnapshot
import com.ycloud.api.process.VideoTranscoder
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.FP
import com.yy.mobile.util.FileUtil
import com.yy.mobile.util.VersionUtil
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.io.File
import java.io.FilenameFilter

class MultiClipViewModel : ViewModel() {

    companion object {
        private const val TAG = "MultiClipViewModel"
    }

    /**
     * Clips in the order they were added; each clip's timing, destination path and transcode
     * progress are changed in place while saving.
     */
    val clipVideoList = MutableLiveData<ArrayList<ClipInfo>>()
    /**
     * Items that have been turned into clips by addClip; their indexes back getLocalInfo and the
     * pending-index helpers.
     */
    val localItems = MutableLiveData<ArrayList<LocalInfo>>()
    val videoList = MutableLiveData<ArrayList<LocalInfo>>()
    val imageList = MutableLiveData<ArrayList<LocalInfo>>()
    /**
     * The current selection in the order it was picked; convertPhotosWithProgress walks this list
     * and reportStatsAndReset compares it with selectedPaths.
     */
    val selectedList = MutableLiveData<ArrayList<LocalInfo>>()
    /**
     * Images, then videos, then local items, rebuilt by mergeLists whenever one of the three
     * sources is set.
     */
    val mergedList = MediatorLiveData<ArrayList<LocalInfo>>()

    //草稿箱的字段
    private val draftModel = DraftManager()
    /**
     * Replaced in init and again in prepareDraftClips with CameraModel's draft id;
     * buildDraftVideoPath reads it, so it must be set before any path is built.
     */
    private var currentDraftId = -1L
    /**
     * Assigned in init, so it is initialized for the life of the view model; prepareDraftClips
     * replaces it with a freshly fetched record.
     */
    private lateinit var currentDraft: RecordPrivate

    /**
     * Total length budget in milliseconds used by autoClip and applyClipTiming; setMaxClipDuration
     * also re-times existing clips.
     */
    private var maxClipDuration = 60000

    /**
     * saving and enabled are both checked by canAddMedia; ready is only stored and read back.
     */
    private var saving = false
    private var enabled = false
    private var ready = false
    /**
     * When false, reportStatsAndReset skips the report but still refreshes the selectedPaths
     * snapshot.
     */
    private var statsEnabled = false


    /**
     * The latest frame snapshot that has started, kept so cancelSnapshot can stop it; its onEnd
     * handler sets this back to null.
     */
    private var snapshotRecorder: VideoSnapshot? = null
    /**
     * Created on first use by convertPhotoToVideo and reused by later conversions until
     * releasePhotoProcessor clears it.
     */
    private var photoProcessor: ImageToVideoProcessor? = null//将照片转换为视频的处理器

    /**
     * Counter for ids: each call to addClip or convertPhotoToVideo increments it first, so the
     * first id handed out is 1.
     */
    private var lastId = 0
    /**
     * Holds a localItems index recorded by updatePendingIndex; consumePendingInfo reads it and
     * resets it to 0.
     */
    private var pendingIndex = 0
    /**
     * Paths of the selection at the previous reportStatsAndReset call, used to tell whether the
     * selection changed since then.
     */
    private val selectedPaths = ArrayList<String>()

    /**
     * Returns null, not an empty list, when there are no clips, so SaveSubscriber stops before
     * concatenating.
     */
    private fun getClipDestPaths(): List<String>? {
        return clipVideoList.value?.takeIf { it.size > 0 }?.map { it.destPath }
    }

    /**
     * Fills the draft's cover path only when it is empty, using the first .jpg file that File.list
     * returns from the draft cover directory; File.list gives no order guarantee, so which file
     * counts as first depends on the file system.
     */
    private fun ensureCoverPath() {
        if (FP.empty(currentDraft.mCoverPath)) {
            val coverPath = draftModel.getCoverDir(currentDraftId) ?: return
            if (!FP.empty(coverPath)) {
                val covers = File(coverPath).list(CoverFileFilter) ?: return
                if (!FP.empty(covers)) {
                    currentDraft.mCoverPath = coverPath + File.separator + covers[0]
                }
            }
        }
    }

    private object CoverFileFilter : FilenameFilter {

        override fun accept(dir: File?, name: String): Boolean {
            return name.endsWith(".jpg")
        }
    }

    /**
     * Calls !! on all three sources, which relies on init giving each one a list before
     * registerSourceObservers runs.
     */
    private fun mergeLists() {
        val currentValues = ArrayList<LocalInfo>()
        currentValues.addAll(imageList.value!!)
        currentValues.addAll(videoList.value!!)
        currentValues.addAll(localItems.value!!)
        mergedList.value = currentValues
    }

    /**
     * Does nothing when there are no clips; otherwise it sets up the draft record and each clip's
     * output, so it must run before emitSaveProgress and SaveSubscriber read destPath and
     * currentDraft.src.
     */
    private fun prepareDraftClips() {
        val clips = clipVideoList.value?.takeIf { it.size > 0 } ?: return
        // One generated file name serves as the draft's save name, its video name and the base
        // name of the final concatenated file.
        val draftId = ConfigUtil.createVideoFileName()
        // Re-reads the draft id before buildDraftVideoPath is used, so every path below falls
        // under this draft's video directory.
        currentDraftId = CameraModel.getInstance().draftId
        currentDraft = draftModel.getRecordPrivate(currentDraftId).apply {
            mSaveVideoFileName = draftId
            mSaveVideoPath = draftModel.getVideoDir(currentDraftId)
            videoName = draftId
            videoType = 2
            src = buildDraftVideoPath(draftId)
        }
        // Each clip writes to <video dir>/<clip id>.mp4, so ids must be unique within a draft or
        // outputs overwrite each other.
        for (clip in clips) {
            clip.destPath = buildDraftVideoPath(clip.id.toString())
            // With several clips every output is sized 540x960 so they match for concatenation; a
            // single clip keeps 0x0, which makes TranscodeSubscriber skip setOutputSize and keep
            // the source size.
            if (clipVideoList.value!!.size > 1) {
                clip.destWidth = 540
                clip.destHeight = 960
            } else {
                clip.destWidth = 0
                clip.destHeight = 0
            }

        }
    }

    //自动裁剪
    fun autoClip() {
        // Shares the budget maxClipDuration across clips by calling splitClips again and again.
        // Each round fixes short clips and leaves the rest for the next round, until a round
        // truncates the remaining clips and returns an empty list.
        val clips = ArrayList<ClipInfo>()
        clips.addAll(clipVideoList.value!!)
        MLog.info(TAG, "autoClip size = ${clipVideoList.value!!.size}")
        var result = splitClips(maxClipDuration, clips)
        while (result.clips.size != 0) {
            result = splitClips(result.duration, result.clips)
        }
    }

    /**
     * One round of the split. Clips shorter than duration / size keep their length, are taken out
     * of the round and have their length subtracted from the budget. If none were shorter, every
     * longer clip is cut to the average and the empty list ends the loop. Example with budget
     * 60000 and clips of 10000, 30000 and 40000 ms: the average is 20000, so 10000 is kept,
     * leaving 50000 for two clips. The next average is 25000 and nothing is shorter, so both are
     * cut to 25000, for 60000 in total.
     */
    private fun splitClips(duration: Int, clips: ArrayList<ClipInfo>): ClipResult {
        var newDuration = duration
        val newClips = ArrayList<ClipInfo>()
        newClips.addAll(clips)
        // An empty list skips the division and returns the same duration with no clips, which
        // stops autoClip's loop.
        if (clips.size > 0) {
            val averageDuration = duration / clips.size
            MLog.info(TAG, "clip duration $duration, size ${clips.size}, average $averageDuration")
            for (clip in clips) {
                MLog.info(TAG, "clip $clip")
                val clipDuration = clip.clipEnd - clip.clipStart
                // 短于平均时长的片段保留原时长，并从剩余时长中扣除
                if (clipDuration < averageDuration) {
                    // Items are removed from the copy newClips while the loop walks the original
                    // clips list, so removing during iteration is allowed.
                    newClips.remove(clip)
                    newDuration -= clipDuration.toInt()
                }
            }
            // Nothing was subtracted, so no clip was below the average. A clip exactly at the
            // average is neither removed nor cut.
            if (newDuration == duration) {
                for (clip in clips) {
                    MLog.info(TAG, "clip $clip")
                    val clipDuration = clip.clipEnd - clip.clipStart
                    if (clipDuration > averageDuration) {
                        // 超过平均时长的片段截断为平均时长
                        clip.clipEnd = clip.clipStart + averageDuration
                    }
                }
                // Clearing the list is what ends the while loop in autoClip.
                newClips.clear()
            }
        }
        return ClipResult(newDuration, newClips)
    }

    /**
     * Nothing starts until someone subscribes; each subscription creates its own VideoConcat for
     * the given paths.
     */
    fun concatVideos(videoList: ArrayList<String>, destPath: String): Observable<Float> {
        return Observable.create(ConcatVideoSubscriber(videoList, destPath))
    }

    private class ConcatVideoSubscriber(
        private val list: ArrayList<String>,
        private val destPath: String
    ) : ObservableOnSubscribe<Float> {

        /**
         * Forwards concatenation progress as onNext values, errors as a RuntimeException built
         * from the type and message, and the end as completion. An error is passed on only while
         * the emitter is not disposed.
         */
        override fun subscribe(b: ObservableEmitter<Float>) {
            val processor = VideoConcat(BasicConfig.getInstance().appContext, list, destPath)
            processor.setMediaListener(object : IMediaListener {
                override fun onProgress(progress: Float) {
                    MLog.info(TAG, "progress concat $destPath, progress = $progress")
                    b.onNext(progress)
                }

                override fun onExtraInfo(extraInfoType: Int, errMsg: String?) {

                }

                override fun onError(errorType: Int, error: String?) {
                    MLog.error(TAG, "error concat $destPath, errorType=$errorType, error = $error");
                    if (!b.isDisposed) {
                        b.onError(RuntimeException("$errorType, $error"))
                    }
                }

                override fun onEnd() {
                    MLog.info(TAG, "end concat $destPath")
                    b.onComplete()
                }
            })
            // Starts the work, which then reports through the listener set above.
            processor.execute()
            MLog.info(TAG, "start concatVideo $destPath")
        }
    }

    /**
     * Gives the item a new id, and only if localItems accepts it builds a ClipInfo sharing that id
     * and links the two both ways via info.clipInfo. The lists are changed in place with no value
     * set, so their observers and mergedList are not notified by this call.
     */
    fun addClip(info: LocalInfo) {
        lastId += 1
        info.id = lastId
        if (localItems.value!!.add(info)) {
            val clipVideoInfo = ClipInfo(info.videoPath, info.durationMs)
            // Runs before clipEnd is set below, so the video info's clipEnd comes from the capped
            // screen length while clipEnd on the ClipInfo is then overwritten.
            applyClipTiming(clipVideoInfo)

            // Type 1 items are the ones convertPhotosWithProgress sends through
            // convertPhotoToVideo; they get a shorter minimum clip length and a fixed 1500 ms clip
            // end, while other items use their whole video length.
            if (info.type == 1) {
                clipVideoInfo.clipVideoInfo.minClipDuration = 600
                // 照片默认停留 1.5s
                clipVideoInfo.clipEnd = 1500
            } else {
                clipVideoInfo.clipVideoInfo.minClipDuration = 1000
                clipVideoInfo.clipEnd = clipVideoInfo.videoLength
            }
            clipVideoInfo.id = info.id
            clipVideoList.value!!.add(clipVideoInfo)
            info.clipInfo = clipVideoInfo
        }
    }

    // 添加图片, 选中状态
    fun addImage(localInfo: LocalInfo) {
        // The list is changed in place, so assigning the same list back is what makes LiveData
        // notify observers and triggers mergeLists. It uses setValue, so it must be called on the
        // main thread; the same pattern is used in the add, remove and clear methods below.
        imageList.value!!.add(localInfo)
        imageList.value = imageList.value
        selectedList.value!!.add(localInfo)
        selectedList.value = selectedList.value
    }

    fun addVideo(info: LocalInfo) {
        videoList.value!!.add(info)
        videoList.value = videoList.value
        selectedList.value!!.add(info)
        selectedList.value = selectedList.value
    }

    /**
     * Removes the item's clip only if the item was in localItems. The change is published with
     * postValue, so it may be called off the main thread. Returns the argument whether or not it
     * was found.
     */
    fun removeLocalInfo(info: LocalInfo): LocalInfo? {
        if (localItems.value!!.remove(info)) {
            clipVideoList.value!!.remove(info.clipInfo)
            clipVideoList.postValue(clipVideoList.value)
        }
        return info
    }

    fun removeImage(localInfo: LocalInfo) {
        imageList.value!!.remove(localInfo)
        imageList.value = imageList.value
        selectedList.value!!.remove(localInfo)
        selectedList.value = selectedList.value
    }

    fun removeVideo(localInfo: LocalInfo) {
        videoList.value!!.remove(localInfo)
        videoList.value = videoList.value
        selectedList.value!!.remove(localInfo)
        selectedList.value = selectedList.value

    }

    /**
     * 将照片转换为视频
     */

    fun convertPhotoToVideo(source: LocalInfo): Observable<LocalInfo> {
        // Sets a new id, an output path under the draft video directory and a 3000 ms duration as
        // soon as it is called, before anyone subscribes. The conversion itself starts on
        // subscription. addClip later assigns the item yet another id.
        MLog.info(TAG, "photoToVideo $source")
        lastId += 1
        source.id = lastId
        source.videoPath =
            buildDraftVideoPath("photo_to_video_${source.id}")
        source.durationMs = 3000    //照片默认为3s
        // The converter writes straight to this path, so its directory is created ahead of time.
        if (!File(source.videoPath).parentFile.exists()) {
            File(source.videoPath).parentFile.mkdirs()
        }
        // The shared processor is created lazily and gets fresh images, output path and listener
        // for each conversion, so conversions must not overlap; concatMap in
        // convertPhotosWithProgress runs them one at a time.
        return Observable.create<LocalInfo> { emitter ->
            (photoProcessor ?: ImageToVideoProcessor(BasicConfig.getInstance().appContext).also { photoProcessor = it }).run {
                setImages(
                    listOf(
                        ImageSegment(
                            source.path,
                            (source.durationMs / 1000f)
                        )
                    )
                )
                // The output has a fixed 544x960 size, whatever the photo's proportions.
                setOutputSize(544, 960)
                setOutputPath(source.videoPath)
                setMediaListener(object : IMediaListener {
                    override fun onProgress(progress: Float) {
                        MLog.info(TAG, "photoToVideo progress $progress")
                    }

                    // A failed photo completes without emitting, so it gets no clip and produces
                    // no progress value, and the remaining items still convert.
                    override fun onError(errorType: Int, error: String?) {
                        MLog.error(TAG, "photoToVideo error $errorType, $error");
                        // 单个图片失败不管
                        emitter.onComplete()
                    }

                    override fun onExtraInfo(extraInfoType: Int, errMsg: String?) {

                    }

                    // Emits the same LocalInfo, now with videoPath pointing at the converted file,
                    // so downstream code treats it like a video.
                    override fun onEnd() {
                        MLog.info(TAG, "photoToVideo end $source , thread ${Thread.currentThread()}")
                        emitter.onNext(source)
                        emitter.onComplete()
                    }
                })
                start()

            }
        }
    }

    fun getMaxClipDuration(): Int {
        return maxClipDuration
    }

    fun setStatsEnabled(value: Boolean) {
        statsEnabled = value
    }

    /**
     * Runs after the property initializers above, so the LiveData fields exist. Each list gets a
     * value before registerSourceObservers, which the !! calls elsewhere in the class depend on.
     */
    init {
        currentDraftId = CameraModel.getInstance().draftId
        currentDraft = draftModel.getRecordPrivate(currentDraftId)
        clipVideoList.value = ArrayList()
        localItems.value = ArrayList()
        videoList.value = ArrayList()
        imageList.value = ArrayList()
        selectedList.value = ArrayList()
        registerSourceObservers()
    }

    /**
     * 设置总体时间
     */
    fun setMaxClipDuration(maxClipDuration: Int) {
        // Re-times every existing clip so its snapshot count and screen length follow the new
        // budget; applyClipTiming also resets each clip's progress and frame counters.
        this.maxClipDuration = maxClipDuration
        for (clipInfo in clipVideoList.value!!) {
            applyClipTiming(clipInfo)
        }
    }


    /**
     * The remaining budget and the clips still to be shared out in the next splitClips round; an
     * empty clips list means splitting is finished.
     */
    data class ClipResult(
        val duration: Int,
        val clips: ArrayList<ClipInfo>
    ) {
        override fun toString(): String {
            return "Result(duration=$duration, list=$clips)"
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class ClipPattern
    /**
     * 清空图片和视频和选中列表
     */

    fun clearAll() {
        // Clears only the picker lists; localItems and clipVideoList keep their clips.
        imageList.value!!.clear()
        imageList.value = (imageList.value)
        videoList.value!!.clear()
        videoList.value = (videoList.value)
        selectedList.value!!.clear()
        selectedList.value = (selectedList.value)
    }

    /**
     * Sums clipEnd - clipStart over all clips, in the units the clips store, which are
     * milliseconds elsewhere in this class.
     */
    fun getTotalClipDuration(): Long {
        var duration = 0L
        for (clip in clipVideoList.value!!) {
            duration += clip.clipEnd - clip.clipStart
        }
        return duration
    }

    /**
     * 片段总时长是否超过给定时长
     */
    fun exceedsDuration(maxDuration: Int): Boolean {
        // The comparison is strict, so a total exactly equal to maxDuration does not count as
        // exceeding it.
        return getTotalClipDuration() > maxDuration
    }

    /**
     * 图片和视频数量未超过上限、未在保存中且已启用时，才可以继续添加多媒体文件
     */
    fun canAddMedia(): Boolean {
        // Uses <=, so adding is still allowed when a list already holds exactly the configured
        // limit.
        val penalLimit = MultiClipConfig.limits()
        return !saving && enabled &&
                (imageList.value?.size ?: 0) <= penalLimit.image &&
                (videoList.value?.size ?: 0) <= penalLimit.video


    }


    /**
     * 照片批量转化为视频
     */
    fun convertPhotosWithProgress(): Observable<Int> {
        // Photos are converted one at a time in selection order and other items pass straight
        // through; on the main thread each result becomes a clip and is mapped to a percentage.
        // Example: with 4 selected items the third gives (2 + 1) * 100 / 4 = 75. An empty
        // selection returns an empty observable that completes at once.
        val size = selectedList.value!!.size
        return if (size > 0) {
            // concatMap keeps the output in selection order, which the indexOf-based percentage
            // relies on.
            Observable.fromIterable(selectedList.value!!)
                .concatMap { item ->
                    if (item.type == 1) convertPhotoToVideo(item)
                    else Observable.just(item)
                }
                .observeOn(AndroidSchedulers.mainThread())//切换到主线程
                .map { info ->
                    MLog.debug(TAG, "thread ${Thread.currentThread()}")
                    // Runs on the main thread after observeOn, so addClip and its list changes
                    // stay on that thread.
                    addClip(info)
                    (selectedList.value!!.indexOf(info) + 1) * 100 / size
                }
        } else {
            return Observable.empty()
        }
    }


    /**
     * 注册源数据观察者
     */

    private fun registerSourceObservers() {
        // Any setValue on one of the three sources rebuilds mergedList. The callbacks fire only
        // while mergedList has an active observer.
        mergedList.addSource(imageList) { mergeLists() }
        mergedList.addSource(videoList) { mergeLists() }
        mergedList.addSource(localItems) { mergeLists() }
    }

    fun releasePhotoProcessor() {
        if (photoProcessor != null) {
            // The release runs on a background executor and then clears the field, so a later
            // conversion builds a new processor.
            YYTaskExecutor.execute(ReleaseTask(photoProcessor!!, this))
        }
    }

    /**
     * prepareDraftClips runs at call time, while transcoding starts only when the result is
     * subscribed. The stream gives transcode progress 0–50, then concatenation progress 50–100,
     * then completes after the cover is taken and the draft is saved.
     */
    fun saveClipsWithProgress(): Observable<Int> {
        prepareDraftClips()
        return Observable.create { emitter ->
            emitSaveProgress(emitter)
        }
    }

    /**
     * Holds the processor that was current when the task was created and clears the view model's
     * field once release finishes.
     */
    private class ReleaseTask(
        private val processor: ImageToVideoProcessor,
        private val model: MultiClipViewModel
    ) : Runnable {

        override fun run() {
            processor.release()
            model.photoProcessor = null
        }
    }

    /**
     * Completion step of the transcode stream: once every clip has finished, it concatenates their
     * outputs into the draft file and carries errors and the final completion back to the save
     * emitter.
     */
    private class SaveSubscriber(
        private val model: MultiClipViewModel,
        val emitter: ObservableEmitter<Int>

    ) : Action {


        override fun run() {
            // With no clips there is nothing to concatenate and the emitter receives nothing more.
            val clipDestPathList = model.getClipDestPaths() ?: return
            /**
             第一阶段（转码）占前 50 的进度
             第二阶段的总保存进度为 50+ 50*合并阶段进度
             */
            val videoList = ArrayList<String>()
            videoList.addAll(clipDestPathList)
            // Every clip's destPath goes into the concatenation in clip order, and the result is
            // written to the draft's src path set by prepareDraftClips.
            model.concatVideos(
                videoList,
                model.currentDraft.src
            )
                .subscribe(ProgressConsumer(this), ErrorConsumer(this), CompleteAction(this))

        }

        private class ProgressConsumer(private val subscriber: SaveSubscriber) : Consumer<Float> {
            override fun accept(aFloat: Float) {
                // Maps concatenation progress 0..1 onto 50..100; for example 0.4 gives 50 + 20 =
                // 70.
                subscriber.emitter.onNext(50 + (aFloat * 50).toInt())
            }
        }

        private class ErrorConsumer(private val subscriber: SaveSubscriber) : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                subscriber.emitter.onError(throwable)

            }
        }

        /**
         * Runs after the cover snapshot succeeds: it stores the media duration multiplied by 1000
         * on the draft, saves it, and only then completes the save stream.
         */
        private class CoverSavedConsumer(
            private val source: IMediaInfo,
            private val complete: CompleteAction

        ) : Consumer<Int> {
            override fun accept(integer: Int) {
                complete.subscriber.model.saveCaptureDuration((source.duration * 1000).toLong())
                complete.subscriber.emitter.onComplete()
            }
        }

        /**
         * After concatenation, reads the output's media info to size the cover snapshot and
         * chooses the frame count through clampClipDuration.
         */
        private class CompleteAction(val subscriber: SaveSubscriber) : Action {
            override fun run() {

                // Only a concatenated file that exists on disk leads to a cover snapshot;
                // otherwise the emitter gets nothing more.
                if (File(subscriber.model.currentDraft.src).exists()) {

                    var info: IMediaInfo? = null
                    // The service may be missing, in which case info stays null and the error
                    // branch below runs.
                    tv.athena.core.axis.Axis.getService(ICameraCore::class.java)?.run {
                        info = getYCloudMediaInfo(subscriber.model.currentDraft.src)
                    }
                    // subscribe returns a non-null Disposable, so the elvis branch runs only when
                    // info is null.
                    info?.run {
                        // 合成完成后截取封面
                        subscriber.model.snapshotCover(
                            subscriber.model.currentDraft.src,
                            VideoInfo.getRecordSnapshotDir(),
                            width,
                            height,
                            subscriber.model.clampClipDuration(duration.toInt())
                        )
                            .subscribe(CoverSavedConsumer(this, this@CompleteAction))
                    } ?: subscriber.emitter.onError(Throwable("getYCloudMediaInfo is null"))

                }
            }
        }
    }

    /**
     * 转码过程的封装
     */
    //保存的过程，每个片段都得进行相应的转码，
    private class TranscodeSubscriber(private val clip: ClipInfo) :
        ObservableOnSubscribe<ClipInfo> {
        /**
         * Transcodes one clip from srcPath to destPath. Each progress tick writes clipProgress on
         * the shared ClipInfo and emits the same object again. On end it sets progress to 1 and
         * clipSuccess, then emits and completes.
         */
        override fun subscribe(b: ObservableEmitter<ClipInfo>) {

            val processor = VideoTranscoder(BasicConfig.getInstance().appContext)

            processor.setPath(clip.srcPath, clip.destPath)
            processor.setYyVersion(VersionUtil.getLocalName(BasicConfig.getInstance().appContext))
            processor.setRotation(clip.rotate)
            // 裁剪
            if (clip.clipStart != 0L || clip.clipEnd > clip.clipStart) {
                // Start and length are passed in seconds. For example clipStart 2000 and clipEnd
                // 7000 give setCropRange(2.0, 5.0).
                processor.setCropRange(
                    clip.clipStart / 1000f,
                    (clip.clipEnd - clip.clipStart) / 1000f
                )
            }
            //设置输出视频的宽高
            if (clip.destWidth != 0 || clip.destHeight != 0) {
                // A 0x0 size, as prepareDraftClips sets for a single clip, leaves the output size
                // unset.
                processor.setOutputSize(clip.destWidth, clip.destHeight)
            }
            processor.setMediaListener(object : IMediaListener {
                override fun onProgress(progress: Float) {
                    MLog.info(TAG, "progress ${clip.srcPath}, progress = $progress")
                    clip.clipProgress = progress
                    b.onNext(clip)
                }

                // Any transcode error fails the whole save stream, because concatMap passes it on
                // and cancels the remaining clips.
                override fun onError(errorType: Int, error: String) {
                    MLog.error(TAG, "error $clip, errorType=$errorType, error = $error")
                    b.onError(RuntimeException(error))
                }

                override fun onExtraInfo(extraInfoType: Int, errMsg: String) {

                }

                override fun onEnd() {
                    MLog.info(TAG, "end $clip, onEnd")
                    clip.clipProgress = 1f
                    clip.clipSuccess = true
                    b.onNext(clip)
                    b.onComplete()
                }
            })
            // Starts the transcode; all results arrive through the listener above.
            processor.transcode()
            MLog.info(TAG, "start transcodeVideo $clip")
        }
    }

    /**
     * 逐个转码片段并上报进度，全部完成后进行合并
     */
    private fun emitSaveProgress(emitter: ObservableEmitter<Int>) {
        // Transcodes clips strictly one after another and turns each progress event into 0–50 save
        // progress. SaveSubscriber is the completion action, so concatenation starts only after
        // every clip has finished. With no clips it returns without emitting anything.
        val clips = clipVideoList.value?.takeIf { it.size > 0 } ?: return
        Observable.fromIterable(clips)
            .concatMap { clip -> transcodeClip(clip) }
            .subscribe(
                Consumer<ClipInfo> { clip ->
                    val index = clipVideoList.value!!.indexOf(clip)
                    // The clip's position in the list plus its own progress gives the overall
                    // share of the first half.
                    val progress = computeSaveProgress(index, clip.clipProgress)
                    emitter.onNext(progress)//对应的更新进度
                },
                Consumer<Throwable> { throwable ->
                    MLog.error(TAG, "save error", throwable)
                    // The error goes only to the save emitter; SaveSubscriber does not run, so no
                    // concatenation starts.
                    emitter.onError(throwable)
                },
                SaveSubscriber(this, emitter)
            )
    }

    /**
     * The destination directory is created even when the source is missing. A missing source
     * yields an empty observable, so concatMap moves on to the next clip with no progress for this
     * one.
     */
    fun transcodeClip(info: ClipInfo): Observable<ClipInfo> {
        ensureParentDir(info.destPath)
        if (!FileUtil.isFileExist(info.srcPath)) {
            return Observable.empty()
        }
        return Observable.create(TranscodeSubscriber(info))
    }

    private fun ensureParentDir(path: String) {
        File(path).parentFile?.mkdirs()
    }

    /**
     * Builds <draft video dir>/<name>.mp4 from the current draft id, so the result depends on when
     * currentDraftId was last set.
     */
    private fun buildDraftVideoPath(name: String): String {
        return draftModel.getVideoDir(currentDraftId) + File.separator + name + ".mp4"
    }

    /**
     * Stores the current count, which is the index the next added item will get. For example, with
     * 3 items, recording 3 and then adding one lets consumePendingInfo return that fourth item.
     */
    fun updatePendingIndex() {
        pendingIndex = getLocalCount()
    }

    fun getPendingIndex(): Int {
        return pendingIndex
    }

    /**
     * Returns null when the stored index is out of range, and resets the index to 0 either way.
     */
    fun consumePendingInfo(): LocalInfo? {
        val info = getLocalInfo(pendingIndex)
        pendingIndex = 0
        return info
    }

    /**
     * Checks bounds first, so negative or too-large indexes return null instead of throwing.
     */
    fun getLocalInfo(index: Int): LocalInfo? {
        if (index >= 0 && index < getLocalCount()) {
            return localItems.value!![index]
        }
        return null
    }

    fun getLocalCount(): Int {
        return localItems.value!!.size
    }

    //片段输入事件的上报
    fun reportStatsAndReset() {

        if (statsEnabled) {
            // Elvis binds tighter than !=, so this compares the snapshot size with the selection
            // size, or with 0 when the selection is null.
            var changed = selectedPaths.size != selectedList.value?.size ?: 0
            if (!changed) {
                // Only reached when the sizes match, so indexing selectedPaths by the same index
                // stays in range; a path that differs at the same position, including a reorder,
                // counts as a change.
                selectedList.value?.forEachIndexed { index, s ->
                    if (s.path != selectedPaths[index]) {
                        changed = true

                    }
                }
            }
            // key2 is "1" when the selection changed since the last call and "0" otherwise.
            HiidoReporter.reportEvent(
                "14109", "0005",
                hashMapOf(
                    Pair("key1", "2"),
                    Pair("key2", if (changed) "1" else "0")

                )
            )
        }
        // The snapshot is refreshed even when stats are disabled, so the next report compares
        // against this call's selection.
        selectedPaths.clear()
        selectedList.value?.run {
            forEach {
                selectedPaths.add(it.path)
            }
        }

    }

    //保存的进度计算
    private fun computeSaveProgress(currentIndex: Int, clipProgress: Float): Int {
        // Each clip owns an equal slice of 50. For example, with 4 clips, clip index 2 at progress
        // 0.5 gives 12.5 * 2.5 = 31.25, which becomes 31.
        return (50f / clipVideoList.value!!.size * (currentIndex + clipProgress)).toInt()
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    //保存的状态
    fun setSaving(saving: Boolean) {
        this.saving = saving

    }

    fun countPhotos(): Int {
        // Counts over localItems, that is items already turned into clips, not over the picker
        // lists; a null list counts as 0.
        return localItems.value?.count { it.type == 1 } ?: 0
    }

    fun countVideos(): Int {
        return localItems.value?.count { it.type == 2 } ?: 0
    }

    fun setReady(ready: Boolean) {
        this.ready = ready
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    fun isReady(): Boolean {
        return ready
    }

    // 1: 只有图片，2: 只有视频，3: 图片和视频都有或都没有
    fun getMediaState(): Int {
        // Uses the picker lists imageList and videoList, not localItems; having both kinds or none
        // returns 3.
        val video = videoList.value!!.size
        val photo = imageList.value!!.size
        if (photo > 0 && video == 0) {
            return 1
        }
        if (photo == 0 && video > 0) {
            return 2
        }
        return 3


    }

    /**
     * Passes the configured video height as maxHeight and the width as maxWidth.
     */
    fun getSnapshot(
        clipVideoInfo: ClipVideoInfo, path: String, outputPath: String,
        startTime: Int, duration: Int, totalFrameCount: Int
    ): Observable<SnapshotFrame> {


        return getSnapshotWithSize(
            clipVideoInfo, path, outputPath, startTime, duration, totalFrameCount,
            VideoRecordConstants.getVideoHeight(),
            VideoRecordConstants.getVideoWidth()
        )
    }

    /**
     * Cancels the snapshot in progress and empties the output directory before building a new
     * processor, so old frames are gone before new ones are written. The processor starts only on
     * subscription.
     */
    fun getSnapshotWithSize(
        clipVideoInfo: ClipVideoInfo,
        path: String, outputPath: String,
        startTime: Int, duration: Int, totalFrameCount: Int,
        maxHeight: Int, maxWidth: Int
    ): Observable<SnapshotFrame> {

        MLog.info(
            TAG, "getSnapshot path = %s, output_path = %s, startTime = %s,"
                    + " duration = %s, count = %s width = %s, height =%s",
            path, outputPath, startTime, duration, totalFrameCount, maxHeight, maxWidth
        )
        // Start time of the request, logged in onEnd as the cost of the snapshot.
        val currentTime = System.currentTimeMillis()
        cancelSnapshot()
        // 删除snapshot目录下面的文件
        FileUtil.deleteDir(outputPath)
        MLog.debug(TAG, "%s isFileExist, %s", outputPath, FileUtil.isFileExist(outputPath))
        val processor = VideoSnapshot()
        processor.setPath(path, outputPath)
        // Prefixing file names with the start time keeps frames from different start positions
        // apart.
        processor.setFileNamePrefix(startTime.toString() + "_")
        processor.setSnapshotCount(totalFrameCount)
        processor.setSnapshotSize(maxHeight, maxWidth)
        processor.setQuality(70)
        // Emits frame counts as progress, then one full-count frame and completion at the end.
        return Observable.create(
            SnapshotSubscriber(
                this,
                processor,
                totalFrameCount,
                outputPath,
                currentTime,
                startTime,
                duration
            )
        )
    }

    /**
     * Does nothing when no snapshot is tracked.
     */
    fun cancelSnapshot() {
        snapshotRecorder?.cancel()
    }

    /**
     * Returns the smaller of sMinDurationSeconds and the larger of sMaxDurationSeconds and
     * duration * sRecordMode; SaveSubscriber uses the result as the cover frame count.
     */
    fun clampClipDuration(duration: Int): Int {
        return Math.min(
            Math.max(
                VideoRecordConstants.sMaxDurationSeconds,
                duration * VideoRecordConstants.sRecordMode
            ),
            VideoRecordConstants.sMinDurationSeconds
        )
    }

    /**
     * startTime holds the request's wall-clock time for logging, while startMs and durationMs are
     * the video range to snapshot.
     */
    private class SnapshotSubscriber(
        private val model: MultiClipViewModel,
        private val recorder: VideoSnapshot,
        private val frameCount: Int,
        private val outputPath: String,
        private val startTime: Long,
        private val startMs: Int,
        private val durationMs: Int
    ) : ObservableOnSubscribe<SnapshotFrame> {

        override fun subscribe(emitter: ObservableEmitter<SnapshotFrame>) {
            recorder.setMediaListener(SnapshotListener(this, emitter))
            recorder.snapshot(startMs, durationMs)
            // The recorder is tracked only after snapshot() is called, so cancelSnapshot acts on
            // it from then on.
            model.snapshotRecorder = recorder
        }

        private class SnapshotListener(
            private val subscriber: SnapshotSubscriber,
            private val emitter: ObservableEmitter<SnapshotFrame>
        ) : IMediaListener {

            /**
             * The error goes to the emitter before the recorder is released on a background
             * executor.
             */
            override fun onError(errorType: Int, error: String) {
                MLog.error(TAG, "getSnapshot onError $error")
                emitter.onError(RuntimeException("getSnapshot error"))
                YYTaskExecutor.execute(object : Runnable {
                    override fun run() {
                        subscriber.recorder.release()
                    }
                })
            }

            override fun onExtraInfo(extraInfoType: Int, errMsg: String) {

            }

            /**
             * Clears the tracked recorder, emits a final frame with the full count, completes, and
             * then releases the recorder off the calling thread.
             */
            override fun onEnd() {
                subscriber.model.snapshotRecorder = null
                // The .jpg count is only logged; the emitted frame always reports frameCount.
                val count = File(subscriber.outputPath).listFiles(SnapshotFileFilter)?.size ?: 0
                MLog.info(
                    TAG,
                    "getSnapshot onEnd() cost time=%s, output_path = %s size = %s",
                    System.currentTimeMillis() - subscriber.startTime,
                    subscriber.outputPath, count
                )
                emitter.onNext(
                    SnapshotFrame(
                        subscriber.frameCount,
                        subscriber.frameCount,
                        subscriber.outputPath
                    )
                )
                emitter.onComplete()
                YYTaskExecutor.execute(object : Runnable {
                    override fun run() {
                        subscriber.recorder.release()

                    }

                })
            }

            override fun onProgress(progress: Float) {
                MLog.debug(TAG, "getSnapshot progress = $progress")
                // Values of 1.0 or more are skipped because onEnd sends the final frame. For
                // example 0.35 with 20 frames emits 7.
                if (progress < 1.0) {
                    emitter.onNext(
                        SnapshotFrame(
                            subscriber.frameCount,
                            (progress * subscriber.frameCount).toInt(), subscriber.outputPath
                        )
                    )
                }
            }

            private object SnapshotFileFilter : FilenameFilter {

                override fun accept(dir: File?, name: String): Boolean {
                    return name.endsWith(".jpg")
                }
            }
        }
    }

    //-------------------------------- draft module ---------------------------//
    //封面图片提取
    fun snapshotCover(
        srcPath: String, coverPath: String,
        width: Int, height: Int, totalFrameCount: Int
    ): Single<Int> {
        // Lazy until subscribed, and succeeds with 1 once the frames are written to coverPath.
        return Single.create(
            CoverSnapshotSubscriber(
                coverPath,
                srcPath,
                totalFrameCount,
                width,
                height
            )
        )
    }


    private class CoverSnapshotSubscriber(
        private val coverPath: String,
        private val srcPath: String,
        private val frameCount: Int,
        private val width: Int,
        private val height: Int
    ) : SingleOnSubscribe<Int> {

        /**
         * Empties the cover directory first, so the cover written here, with prefix 1_, is what
         * ensureCoverPath can later pick up. Frames are taken starting at time 0.
         */
        override fun subscribe(it: SingleEmitter<Int>) {
            val processor = VideoSnapshot()
            val outputDir = coverPath
            FileUtil.deleteDir(outputDir)
            processor.setPath(srcPath, outputDir)
            processor.setFileNamePrefix("1_")
            processor.setSnapshotCount(frameCount)
            processor.setSnapshotSize(width, height)
            processor.setQuality(70)
            processor.setMediaListener(CoverSnapshotListener(processor, this, it))
            processor.snapshot(0.0)
        }

        /**
         * Reports success or failure exactly once to the Single and then releases the recorder on
         * a background executor.
         */
        private class CoverSnapshotListener(
            private val recorder: VideoSnapshot,
            private val subscriber: CoverSnapshotSubscriber,
            private val emitter: SingleEmitter<Int>
        ) : IMediaListener {


            override fun onProgress(progress: Float) {
                MLog.debug(TAG, "progress snapshotVideo = $progress")
            }

            override fun onError(errorType: Int, error: String) {
                MLog.error(TAG, "error snapshotVideo = errorType = $errorType, error = $error")
                emitter.onError(RuntimeException(error))
                YYTaskExecutor.execute(object : Runnable {
                    override fun run() {
                        recorder.release()
                    }
                })
            }

            override fun onExtraInfo(extraInfoType: Int, errMsg: String) {
            }

            override fun onEnd() {
                MLog.info(TAG, "end snapshotVideo coverPath ${subscriber.coverPath}")
                emitter.onSuccess(1)
                YYTaskExecutor.execute(object : Runnable {
                    override fun run() {
                        recorder.release()
                    }
                })
            }


        }
    }

    /**
     * The cover path is filled in before the record is saved, so it is stored with the record. The
     * status update comes last, after the record is written.
     */
    private fun saveCaptureDuration(captureDuration: Long) {
        currentDraft.mCaptureDuration = captureDuration
        ensureCoverPath()
        draftModel.saveRecordPrivate(currentDraftId, currentDraft)
        draftModel.updateStatus(currentDraftId, 3)
    }

    /**
     * Copies a clip's length into its video info and caps the on-screen length at maxClipDuration.
     * The snapshot count is scaled so the capped window shows screenSnapshotCount frames. For
     * example, a 120000 ms video with a 60000 budget and 10 frames on screen gives ceil(2.0 * 10)
     * = 20. A zero length gives 0.0 / 0, which is NaN, and toInt turns that into 0.
     */
    private fun applyClipTiming(clip: ClipInfo) {
        val videoInfo = clip.clipVideoInfo
        videoInfo.videoLength = clip.videoLength.toInt()
        val effectiveLength = if (videoInfo.videoLength < maxClipDuration) {
            videoInfo.videoLength
        } else {
            maxClipDuration
        }
        videoInfo.screenVideoLength = effectiveLength
        val snapshotCount = Math.ceil(
            videoInfo.videoLength * 1.0 / videoInfo.screenVideoLength
                    * videoInfo.screenSnapshotCount
        ).toInt()
        videoInfo.snapshotCount = snapshotCount
        videoInfo.clipStart = clip.clipStart.toInt()
        // The selection end is set to the capped screen length, so for long videos the selection
        // initially covers only the first maxClipDuration milliseconds.
        videoInfo.clipEnd = videoInfo.screenVideoLength
        videoInfo.speed = clip.rotate.toFloat()
        videoInfo.progress = videoInfo.clipStart
        // Frame and progress counters are reset here, so re-timing a clip starts its snapshot
        // loading again.
        videoInfo.currentSnapshotCount = 0
        videoInfo.pendingFrameCount = 0
        videoInfo.clipPattern = maxClipDuration
    }

}
