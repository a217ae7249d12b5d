/*
 * Tracks one video publish for the whole app. It turns stage updates into a 0–100 progress
 * animation, reports each stage to MusicEventDispatcher, and builds the LocalVideo for a template
 * publish. Stage levels can arrive from any thread through postLevelProgress and are handled on
 * the main thread. There, LevelMapper turns each level into a ceiling that the animator runs up to
 * and pauses at. At 100 the request's video is kept and an UploadFinishedEvent is posted.
 * CoverCreator, used as an RxJava map step, sets the shared request and extra stat params, and
 * onDbChanged keeps that request's id current when its draft is replaced.
 */
package com.bi.minivideo.expose.publish

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.location.Location
import android.os.Handler
import android.os.Looper
import androidx.annotation.UiThread
import android.view.animation.LinearInterpolator
import com.bi.basesdk.location.LocationHelper
import com.bi.basesdk.util.FileUtil2
import com.bi.minivideo.draft.DraftManager
import com.bi.minivideo.opt.DBChangeEvent
import com.bi.minivideo.opt.LocalVideo
import com.bi.minivideo.opt.LocalVideoStore
import com.bi.minivideo.utils.PathUtils
import com.bi.utils.MusicEventDispatcher
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import tv.athena.klog.api.KLog
import java.io.File
import java.util.concurrent.TimeUnit

object PublishObject {
    private var uploading: Boolean = false

    private var request: Request? = null
    private var localVideo: LocalVideo? = null

    private var progress = 0
    /**
     * Ceiling for the animator, mapped from the last stage level. The update listener pauses once
     * the animated value reaches it, and -1 makes it cancel instead.
     */
    private var levelProgress = 0
    private var levelPending = false

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One pass from 0 to 100 over ten seconds. With the linear interpolator set in init, it gains
     * about one point every 100 ms until it meets the ceiling.
     */
    private val progressAnimator = ValueAnimator.ofInt(0, 100).setDuration(10000)
    private var progressListener: ProgressListener? = null

    init {

        progressAnimator.interpolator = LinearInterpolator()
        progressAnimator.addUpdateListener { animation ->
            val animatedProgress = animation.animatedValue as Int
            // Checked on every frame, so a ceiling changed while the animation runs takes effect
            // at the next update. For example, a ceiling of 60 pauses at the first value of 60 or
            // more.
            if (levelProgress == -1) {
                animation.cancel()
            } else if (animatedProgress >= levelProgress) {
                animation.pause()
            }

            progress = animatedProgress
            KLog.debug("PublishObject", "progress:%d", progress)
            progressListener?.onProgress(progress)

            // On reaching 100, the request's video becomes localVideo and the finished event goes
            // out on the Sly bus.
            if (progress == 100) {
                localVideo = request?.video
                uploading = false
                // publish finished
                tv.athena.core.sly.Sly.postMessage(UploadFinishedEvent(request?.video, 1))
            }
        }

        // Registers the object on the Sly bus so that onDbChanged receives DBChangeEvent messages.
        tv.athena.core.sly.Sly.subscribe(this)
    }

    fun isPrivate() = request?.isPrivate ?: false

    fun isFromLocal(): Boolean {
        // With no request this reports true.
        return request?.isFromLocal ?: true
    }

    fun getLocalVideo() = request?.video

    fun postLevelProgress(level: Int) {
        // On the main thread the update runs at once. Other threads re-post the same call to the
        // main handler, so the animator and level state are only touched on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateLevelProgress(level)
        } else {
            mainHandler.post {
                postLevelProgress(level)
            }
        }
    }

    @UiThread
    private fun updateLevelProgress(level: Int) {
        KLog.info("PublishObject", "updateLevelProgress:%d", level)

        val target = LevelMapper.map(level)
        // Repeating a level does not restart or resume the animation, but the stat report and the
        // level 40/43 steps below still run each time.
        if (levelProgress != target) {
            KLog.debug("PublishObject", "levelProgress:%d", target)
            levelProgress = target
            // A mapped value of zero or less resets progress and cancels the animator. Otherwise a
            // paused animator resumes toward the new ceiling, and an idle one starts from 0.
            if (target <= 0) {
                // reset
                progress = 0
                progressAnimator.cancel()
            } else if (progressAnimator.isPaused) {
                progressAnimator.resume()
            } else if (!progressAnimator.isStarted) {
                progressAnimator.start()
            }
        }

        levelPending = false

        getLocalVideo()?.let {
            // CoverCreator sets uploadWay 3, so template publishes report with the params it
            // stored, and other videos use the plain report.
            if (it.uploadWay == 3) {
                reportStatWithParams(level, PublishStatus.instance.paramStatCode(), extraParams)
            } else {
                reportStat(level, PublishStatus.instance.statCode())
            }
        }

        // Level 40 clears Request's tracking and level 43 ends the upload in PublishStatus, both
        // after this level's report has been sent.
        if (level == 40) {
            Request.resetTracking()
        } else if (level == 43) {
            PublishStatus.instance.onUploadEnd()
        }
    }


    /**
     * Only levels 35, 39, 41, 42 and 43 report. Levels 35 to 42 send key1 "2" with key3 "1" to "4"
     * in that order, while 43 sends key1 "1" and an empty key3, then stops the upload in
     * PublishStatus. For key2, a retryCount of 0 gives "1"; any other count, or no request at all,
     * gives "2".
     */
    private fun reportStat(progress: Int, statCode: Int) {
        when (progress) {
            35 -> {
                MusicEventDispatcher.instance.reportEvent(
                    "14101",
                    "0013",
                    "key4",
                    mapOf("key1" to "2", "key2" to if (request?.retryCount == 0) "1" else "2", "key3" to "1", "key5" to statCode.toString(), "key6" to PublishStatus.instance.sessionId()))

            }

            39 -> {
                MusicEventDispatcher.instance.reportEvent(
                    "14101",
                    "0013",
                    "key4",
                    mapOf("key1" to "2", "key2" to if (request?.retryCount == 0) "1" else "2", "key3" to "2", "key5" to statCode.toString(), "key6" to PublishStatus.instance.sessionId()))
            }

            41 -> {
                MusicEventDispatcher.instance.reportEvent(
                    "14101",
                    "0013",
                    "key4",
                    mapOf("key1" to "2", "key2" to if (request?.retryCount == 0) "1" else "2", "key3" to "3", "key5" to statCode.toString(), "key6" to PublishStatus.instance.sessionId()))
            }

            42 -> {
                MusicEventDispatcher.instance.reportEvent(
                    "14101",
                    "0013",
                    "key4",
                    mapOf("key1" to "2", "key2" to if (request?.retryCount == 0) "1" else "2", "key3" to "4", "key5" to statCode.toString(), "key6" to PublishStatus.instance.sessionId()))
            }

            43 -> {
                MusicEventDispatcher.instance.reportEvent(
                    "14101",
                    "0013",
                    "key4",
                    mapOf("key1" to "1", "key2" to if (request?.retryCount == 0) "1" else "2", "key3" to "", "key5" to statCode.toString(), "key6" to PublishStatus.instance.sessionId()))
                PublishStatus.instance.onUploadStop()
            }

            else -> {
            }
        }
    }

    private var extraParams: Map<String, String> = emptyMap()

    /**
     * Uses the same level mapping as reportStat, with key7 in place of key3 and a different event
     * id. The stored map is added last, so an entry such as key9 in it replaces the stat code.
     */
    private fun reportStatWithParams(progress: Int, statCode: Int, map: Map<String, String>) {
        when (progress) {
            35 -> {
                MusicEventDispatcher.instance.reportEvent(
                    "13901",
                    "0011",
                    "key8",
                    mapOf("key6" to "2", "key7" to "1", "key9" to statCode.toString()).plus(map))

            }

            39 -> {
                MusicEventDispatcher.instance.reportEvent(
                    "13901",
                    "0011",
                    "key8",
                    mapOf("key6" to "2", "key7" to "2", "key9" to statCode.toString()).plus(map))
            }

            41 -> {
                MusicEventDispatcher.instance.reportEvent(
                    "13901",
                    "0011",
                    "key8",
                    mapOf("key6" to "2", "key7" to "3", "key9" to statCode.toString()).plus(map))
            }

            42 -> {
                MusicEventDispatcher.instance.reportEvent(
                    "13901",
                    "0011",
                    "key8",
                    mapOf("key6" to "2", "key7" to "4", "key9" to statCode.toString()).plus(map))
            }

            43 -> {
                MusicEventDispatcher.instance.reportEvent(
                    "13901",
                    "0011",
                    "key8",
                    mapOf("key6" to "1", "key7" to "", "key9" to statCode.toString()).plus(map))
                PublishStatus.instance.onUploadStop()
            }

            else -> {
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun requestLocation(video: LocalVideo) {
        // Location is requested with a one-minute timeout. On success the helper's micros values
        // are written into video as strings; on timeout or error only a log line is written and
        // the fields stay as they were.
        LocationHelper.requestLocation(true).timeout(1, TimeUnit.MINUTES)
            .subscribe(Consumer<Location> {
                video.locationLatitude = LocationHelper.getLatitudeMicros(it).toString()
                video.locationLongitude = LocationHelper.getLongitudeMicros(it).toString()
            }, Consumer<Throwable> {
                KLog.error("PublishObject", "requestLocation error, cause=${it.cause}, message=${it.message}")
            })

    }

    private fun copyTemplate(path: String): String {
        // The millisecond time in the name, as in template_<millis>.mp4, keeps each copy's name
        // distinct.
        val dest = File(PathUtils.getVideoDir(), "template_" + System.currentTimeMillis() + ".mp4")
        FileUtil2.copy(File(path), dest)
        return dest.absolutePath
    }

    private fun buildCoverPath(path: String): String {
        // Takes everything from the last dot. For template_5.mp4 the suffix .mp4 is replaced by
        // _cover.png, giving template_5_cover.png in the same folder. Names from copyTemplate
        // always contain that dot.
        val suffix = path.substring(path.lastIndexOf("."))
        return path.replace(suffix, "_cover.png")
    }

    // Event

    @tv.athena.annotation.MessageBinding
    fun onDbChanged(event: DBChangeEvent) {
        val oldId = event.oldDraft.id

        // When the replaced draft is the one being published, the video takes the new id, and a
        // new Request with the same flags and retry count replaces the old one.
        request?.let {
            if (oldId == it.localId) {
                it.video.id = event.newDraft.id
                // replace request
                request = Request(it.video, it.isPrivate, it.isFromLocal, it.retryCount)
            }
        }

        // Request's tracked current request is updated separately, matched against the old id
        // through isSameRequest.
        if (Request.hasCurrent()) {
            val request = Request.current()
            request?.let {
                if (it.isSameRequest(oldId)) {
                    it.video.id = event.newDraft.id
                    Request.setCurrent(it)
                }
            }
        }

    }

    /**
     * RxJava map step that turns a cover Bitmap into a saved LocalVideo ready to publish. Its file
     * and database work runs on whatever scheduler the chain uses.
     */
    private class CoverCreator(
        private val path: String,
        private val templateId: String?,
        private val params: Map<String, String>
    ) : Function<Bitmap, LocalVideo> {

        override fun apply(t: Bitmap): LocalVideo {
            return createCover(t)
        }

        fun createCover(t: Bitmap): LocalVideo {
            val dst = PublishObject.copyTemplate(path)

            val coverPath = PublishObject.buildCoverPath(dst)
            val coverFile = File(coverPath)

            // A failed PNG save throws, which an RxJava chain delivers as onError. By then the
            // template copy has already been made.
            if (!com.bi.basesdk.util.BitmapUtil.saveBitmap(t, coverFile.absolutePath, Bitmap.CompressFormat.PNG, 100)) {
                throw RuntimeException("save cover failed")
            }

            // createVideo gives an id that getVideo then loads as the record filled in below.
            val video = LocalVideoStore.getInstance().let { it.getVideo(it.createVideo()) }
            video.stage = 49
            video.status = 3
            video.expose.target.dst = dst
            video.expose.target.cover = coverFile.absolutePath
            // A numeric template id such as "123" becomes 123L, and null or non-numeric text
            // becomes 0. The raw string is kept on the target either way.
            video.templateId = templateId?.toLongOrNull() ?: 0L
            video.expose.target.templateId = templateId
            // Marks the video so that updateLevelProgress reports it through reportStatWithParams.
            video.uploadWay = 3
            // Location is requested before the save and fills in when it arrives.
            requestLocation(video)

            LocalVideoStore.getInstance().saveVideo(video)

            val request = Request(video, false, true, 0)
            // set pending request
            PublishObject.request = request

            // Drafts are disabled, and params are kept for this publish's stat reports.
            DraftManager.setEnabled(false)
            extraParams = params
            return video
        }
    }

}
