/*
 * Turns one input clip, either a video or a still image, into a trimmed output video and reports
 * the result through an RxJava Observable that works on the io scheduler and delivers on the main
 * thread. createClipObservable picks the path. Plain videos are cut or transcoded straight to
 * outputPath, and images without an effect are compressed and rendered to a fixed-length video.
 * Images with an effect replace the effect's picture, the effect and its background video are
 * fitted to the clip length, and addEffect renders the output. The background is backed up before
 * it is trimmed and moved back after rendering or a failed trim. createMediaClip measures inputs,
 * and distributeClips splits target times across them.
 */
package com.bi.musicphotoalbum.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import com.yy.commonutil.util.AppCacheFileUtil
import com.bi.basesdk.util.FileUtil2
import com.bi.utils.ImageUtils
import com.ycloud.api.common.CommonConfig
import com.ycloud.api.config.ImageSegment
import com.ycloud.api.process.IMediaListener
import com.ycloud.api.process.ImageToVideoProcessor
import com.ycloud.api.process.VideoProcessor
import com.yy.bi.videoeditor.util.EffectUtils
import com.yy.bi.videoeditor.util.VideoTranscodeHelper
import com.yy.mobile.util.pref.CommonPref
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.HashMap
import tv.athena.klog.api.KLog
import tv.athena.util.common.FileUtils

class SmartClipVideoTask {

    private var workDir: String? = null
    private var context: Context

    companion object {}

    constructor(context: Context) {
        this.context = context
    }

    enum class InputMediaType {
        TYPE_VIDEO, TYPE_IMAGE
    }

    /**
     * Receives the result of trimming a looping background video. inputPath is the effect's
     * background file and outputPath is the trimmed copy. On success the trimmed copy takes the
     * background's place before addEffect renders over it. On failure the backup is moved back and
     * the error reaches the emitter.
     */
    class BackgroundClipConsumer(
            private val inputPath: String,
            private val outputPath: String,
            private val task: SmartClipVideoTask,
            private val clip: ClipTask,
            private val emitter: ObservableEmitter<ClipTask>) : Consumer<Boolean> {
        override fun accept(success: Boolean) {
            KLog.e("SmartClipVideoTask", "clip background video : $success")
            if (success) {
                FileUtils.delete(inputPath)
                FileUtils.move(outputPath, inputPath)
                task.addEffect(clip, emitter)

            } else {
                task.restoreBackup(clip)
                emitter.onError(Throwable("clip fail"))
                emitter.onComplete()
            }
        }
    }

    /**
     * Undoes backupVideo by deleting whatever sits at the effect's background path and moving
     * workDir/backupvideo.mp4 back there. The move result is only logged. Both paths are built
     * exactly as in backupVideo, so the two methods must change together.
     */
    private fun restoreBackup(clip: ClipTask) {
        val backup = clip.workDir + File.separator + "backupvideo.mp4";
        val imagePath = clip.workDir + clip.imageEffect?.backgroundPath
        FileUtils.delete(imagePath)
        val success = FileUtils.move(backup, imagePath)
        KLog.e("SmartClipVideoTask", "move file success = $success");
    }

    @SuppressLint("CheckResult")
    private fun createClipObservable(clip: ClipTask, settings: ClipSettings): Observable<ClipTask> {

        return Observable.create(ObservableOnSubscribe<ClipTask> { emitter ->
            val outFileParent = File(clip.outputPath).parentFile
            if (!outFileParent.exists()) {
                outFileParent.mkdirs()
            }
            KLog.e("SmartClipVideoTask", clip.toString())
            when {
                clip.mediaClip.mediaType == InputMediaType.TYPE_IMAGE -> {
                    imageToVideo(clip, settings, emitter)
                }
                // clipTime holds start and end in milliseconds, while setTrim takes a start and a
                // length in seconds. For example, (2000, 5000) becomes setTrim(2.0, 3.0).
                clip.mediaClip.isLoopBackground -> {
                    VideoTranscodeHelper.Builder.newBuilder()
                            .setTrim(clip.clipTime.first.toFloat() / 1000, (clip.clipTime.second - clip.clipTime.first).toFloat() / 1000)
                            .setPaths(clip.mediaClip.path, clip.outputPath)
                            .setAudio(clip.mediaClip.keepAudio)
                            .build()
                            .transcode()
                            .subscribe({ success ->
                                if (success) {
                                    emitter.onNext(clip)
                                    emitter.onComplete()
                                } else {
                                    emitter.onError(Throwable("clip fail"))
                                }
                            })
                }
                else -> {
                    try {
                        // Cuts directly by the start and end milliseconds. The fifth argument is
                        // the negation of keepAudio, so keeping audio passes false.
                        MuxerClipper.clip(clip.mediaClip.path, clip.outputPath,
                                clip.clipTime.first.toInt(),
                                clip.clipTime.second.toInt(),
                                !clip.mediaClip.keepAudio,
                                true, emitter)
                        emitter.onNext(clip)
                        emitter.onComplete()
                    } catch (e: IOException) {
                        emitter.onError(Throwable(e.message))
                        e.printStackTrace()
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The path depends on imageEffect. Without an effect, the image is compressed and rendered
     * alone into a video lasting clipTime.second. With an effect, the image replaces the effect's
     * picture, the effect and background are fitted to the clip length, and addEffect finishes the
     * render.
     */
    private fun imageToVideo(clip: ClipTask, settings: ClipSettings, emitter: ObservableEmitter<ClipTask>) {
        KLog.e("SmartClipVideoTask", "imageToVideo")
        if (clip.imageEffect == null) {
            // The cache file path serves as a folder prefix for the compressed copy, which is
            // named by the current time in milliseconds.
            val tempFile = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.TEMP)
            val cachePath = tempFile.absolutePath
            //压缩图片
            val fmt = ImageUtils.getCompressFormat(clip.mediaClip.path)
            var tempPath = cachePath + ".png"
            val outpath = cachePath + File.separator + System.currentTimeMillis()
            // The compressed copy keeps the source format. If compression fails, the original path
            // is used unchanged, which stops onEnd from deleting the source image.
            if (fmt == Bitmap.CompressFormat.PNG) {
                if (ImageUtils.toPng(clip.mediaClip.path, outpath + ".png"
                                , 1000, true)) {
                    tempPath = outpath + ".png"
                } else {
                    tempPath = clip.mediaClip.path
                }
            } else {
                if (ImageUtils.toJpeg(clip.mediaClip.path, outpath + ".jpg"
                                , 1000, true)) {
                    tempPath = outpath + ".jpg"
                } else {
                    tempPath = clip.mediaClip.path
                }
            }

            val tempFilePath = tempPath
            var newClip: ClipTask? = null
            // Re-measures the compressed image so the output size follows its decoded bounds. If
            // measuring fails, the original clip's dimensions are used.
            var mediaClip = createMediaClip(tempFilePath, settings)
            if (mediaClip != null) {
                newClip = ClipTask(mediaClip, clip.clipTime,
                        clip.outputPath, clip.imageEffect, clip.workDir, clip.quality, clip.hasBackgroundMusic)
            } else {
                newClip = clip
            }

            val player = ImageToVideoProcessor(context)
            player.setFrameRate(30f)
            player.setMediaListener(object : IMediaListener {
                override fun onEnd() {
                    KLog.e("SmartClipVideoTask", "image to video finish.")
                    //删除图片
                    if (tempFilePath != clip.mediaClip.path) FileUtils.delete(tempFilePath)
                    // Emits the caller's clip rather than newClip, so subscribers see the original
                    // paths.
                    emitter.onNext(clip)
                    emitter.onComplete()
                }

                override fun onError(errorType: Int, error: String?) {
                    KLog.e("SmartClipVideoTask", "image to video failure. errorType = $errorType, error = $error")
                    emitter.onError(Throwable(error))
                    emitter.onComplete()
                }

                override fun onExtraInfo(extraInfoType: Int, info: String?) {

                }

                override fun onProgress(progress: Float) {

                }

            })
            KLog.e("SmartClipVideoTask", "使用压缩后的图片$newClip 进行裁剪")
            val sources = mutableListOf<ImageSegment>()
            // The single segment lasts clipTime.second / 1000 seconds, so 3000 becomes 3.0.
            // clipTime.first is not used on this path.
            sources.add(ImageSegment(newClip.mediaClip.path, (newClip.clipTime.second / 1000f)))
            player.setImages(sources)
            player.setOutputSize(newClip.mediaClip.height, newClip.mediaClip.width)
            player.setOutputPath(newClip.outputPath)
            player.start()
        } else {
            val effect = clip.imageEffect

            // The background is copied before the trimmed version overwrites it, so restoreBackup
            // can return it later.
            backupVideo(clip)
            //替换图片
            val replaceImage = clip.workDir + effect?.imagePath
            val replaceFmt = ImageUtils.getCompressFormat(replaceImage)
            KLog.e("SmartClipVideoTask", "replaceImage = $replaceImage")
            // The old picture is removed first. The resize calls below write the new one at the
            // same path.
            FileUtil2.delete(replaceImage)

            val fmt = ImageUtils.getCompressFormat(clip.mediaClip.path)
            val pClipOutput = clip.workDir + effect?.effectPath
            val keyframePath = clip.workDir + effect?.locusKeyframe
            KLog.e("SmartClipVideoTask", "effect_path = $pClipOutput")
            val filterSizes = EffectUtils.getFilterSizes(pClipOutput)
            // The target size is the first filter size read from the effect file. It falls back to
            // the clip's height when the effect lists none.
            var outputSize = filterSizes.getOrNull(0)?.value?.toInt() ?: clip.mediaClip.height
            // The written format must match the replaced file's extension. When source and
            // destination agree, the source format is kept; otherwise the destination's format
            // wins. For example, a JPEG photo replacing a .png picture is written as PNG.
            if (fmt == Bitmap.CompressFormat.PNG && replaceImage.endsWith(".png")) {
                ImageUtils.resizeToPng(clip.mediaClip.path, replaceImage, outputSize)
            } else if (fmt == Bitmap.CompressFormat.JPEG && (replaceImage.endsWith(".jpg") || replaceImage.endsWith(".jpeg"))) {
                ImageUtils.resizeToJpeg(clip.mediaClip.path, replaceImage, outputSize)
            } else {
                if (replaceFmt == Bitmap.CompressFormat.PNG ) {
                    KLog.e("SmartClipVideoTask", "输出图片类型为png，开始图片转换, src = ${clip.mediaClip.path}, dest = $replaceImage")
                    ImageUtils.resizeToPng(clip.mediaClip.path, replaceImage, outputSize)
                } else {
                    KLog.e("SmartClipVideoTask", "输出图片类型为jpg，开始图片转换, src = ${clip.mediaClip.path}, dest = $replaceImage")
                    ImageUtils.resizeToJpeg(clip.mediaClip.path, replaceImage, outputSize)
                }
            }
            // Clip length in ms: (1000, 4000) gives 3000. It sets the effect and keyframe
            // durations and also names the trimmed background file.
            val duration = (clip.clipTime.second - clip.clipTime.first).toInt()
            EffectUtils.changeEffectDuration(pClipOutput, keyframePath, duration)
            val backgroundPath = clip.workDir + effect?.backgroundPath
            KLog.e("SmartClipVideoTask", "backgroundPath = $backgroundPath")
            val output = clip.workDir + "cliptime_" + duration + ".mp4"
            KLog.e("SmartClipVideoTask", "start clip background video, clip time = $duration")

            // Looping backgrounds are trimmed from their start for the clip length. Other
            // backgrounds are cut at the clip's own start and end times.
            if (clip.mediaClip.isLoopBackground) {
                VideoTranscodeHelper.Builder.newBuilder()
                        .setTrim(0f, duration.toFloat() / 1000)
                        .setPaths(backgroundPath, output)
                        .build()
                        .transcode()
                        .subscribe(BackgroundClipConsumer(backgroundPath, output, this, clip, emitter))
            } else {
                KLog.e("SmartClipVideoTask", "clip background video start. using muxer clip")
                try {
                    // On success the trimmed file replaces the background and addEffect renders.
                    // An IOException restores the backup and ends the emitter with an error.
                    MuxerClipper.clip(backgroundPath, output
                            , clip.clipTime.first.toInt(), clip.clipTime.second.toInt(), true, true, emitter)
                    KLog.e("SmartClipVideoTask", "clip background video finish.")
                    FileUtils.delete(backgroundPath)
                    FileUtils.move(output, backgroundPath)
                    addEffect(clip, emitter)
                } catch (e: IOException) {
                    KLog.e("SmartClipVideoTask", "clip with excetion, msssage = ${e.message}")
                    e.printStackTrace()
                    restoreBackup(clip)
                    emitter.onError(Throwable(e.message))
                    emitter.onComplete()
                }

            }
        }
    }


    /**
     * Copies the effect's background video to workDir/backupvideo.mp4 so restoreBackup can put it
     * back. It must run before any trim overwrites the background.
     */
    private fun backupVideo(clip: ClipTask) {
        val backup = clip.workDir + File.separator + "backupvideo.mp4";
        val imagePath = clip.workDir + clip.imageEffect?.backgroundPath
        FileUtils.copy(imagePath, backup)
    }

    /**
     * Renders the final output by running the effect filter over the trimmed background video into
     * clip.outputPath. Both end callbacks release the processor, restore the untrimmed background
     * and end the emitter.
     */
    private fun addEffect(clip: ClipTask, emitter: ObservableEmitter<ClipTask>) {
        KLog.e("SmartClipVideoTask", "video add effect")
        CommonConfig.reset()
        val effect = clip.imageEffect
        val player = VideoProcessor(context.applicationContext, clip.workDir + effect?.backgroundPath, clip.outputPath, null)
        CommonConfig.setEnabled(false)
        // Encoder settings come from preferences, with defaults of quality 22 and bitrate 2500.
        // The bitrate is divided by 1000 before use, so 2500 becomes 2.5.
        val quality = CommonPref.instance().getInt("ENCODE_PARAM_LOCAL_QUALITY", 22)
        val bitrate = CommonPref.instance().getInt("ENCODE_PARAM_LOCAL_BITRATE", 2500)
        player.setQuality(quality)
        player.setBitrate(bitrate / 1000.0f)
        val filter = player.getFilterManager();
        // The key returned by addFilter is what updateFilterParams needs. The effect file path
        // goes under parameter key 1.
        val uniformFilterKey = filter.addFilter(8, "-1")
        val filterParams = HashMap<Int, Any>()
        filterParams[1] = clip.workDir + clip.imageEffect?.effectPath
        filter.updateFilterParams(uniformFilterKey, filterParams)
        player.setMediaListener(object : IMediaListener {
            override fun onEnd() {
                KLog.e("SmartClipVideoTask", "video add effect end")
                player.release()
                // Restoring after success leaves the untrimmed background in the work directory
                // again.
                restoreBackup(clip)
                emitter.onNext(clip)
                emitter.onComplete()
            }

            override fun onError(code: Int, message: String?) {
                KLog.e("SmartClipVideoTask", "video add effect error, code = $code, msaage = $message")
                player.release()
                restoreBackup(clip)
                emitter.onError(Throwable(message))
                emitter.onComplete()
            }

            override fun onProgress(score: Float) {
                KLog.e("SmartClipVideoTask", "progress: $score")

            }

            override fun onExtraInfo(what: Int, msg: String?) {
            }

        })
        player.process()
    }


    /**
     ***根据视频路径和时长构建一个媒体元素输入
     */
    private fun createMediaClip(path: String, clipSetting: ClipSettings): MediaClip? {
        if(tv.athena.util.common.ImageUtils.isImage(path)){
            try {
                var opt = BitmapFactory.Options()
                // Reads only the bounds, so width and height are filled without decoding pixels.
                opt.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, opt)
                return MediaClip(path,
                        clipSetting.keepAudio,
                        clipSetting.loopBackground,
                        0,
                        opt.outWidth,
                        opt.outHeight,
                        InputMediaType.TYPE_IMAGE)
            } catch (e : Exception) {
                e.printStackTrace()
                return null;
            }
        } else {
            var metadataRetriever: MediaMetadataRetriever = MediaMetadataRetriever()
            try {
                metadataRetriever.setDataSource(path)
                val duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
                val width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
                val height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
                var degree = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION).toInt()

                // A rotation of 90 or 270 swaps width and height. For example, a 1920x1080 video
                // tagged 90 becomes 1080 wide and 1920 high.
                return if (degree == 90 || degree == 270) {
                    //这时候需要翻转下宽高
                    MediaClip(path, clipSetting.keepAudio,
                            clipSetting.loopBackground, duration, height, width, InputMediaType.TYPE_VIDEO)
                } else {
                    MediaClip(path, clipSetting.keepAudio,
                            clipSetting.loopBackground, duration, width, height, InputMediaType.TYPE_VIDEO)
                }

            } catch (e: IOException) {
                e.printStackTrace()
                return null
            } finally {
                // The retriever is released on every exit, including the returns inside try.
                metadataRetriever.release()
            }
        }
    }

    /***
     * 自适应切割图片和视频
     */
    private fun distributeClips(clips: ArrayList<MediaClip>, times: List<Long>) {
        val tempClipList = ArrayList<Long>()
        tempClipList.addAll(times)
        var totalDuration = 0L
        // The total of all clip durations sets the random range. Images add 0.
        clips.onEach { totalDuration += it.duration }
        clips.onEachIndexed { index, clip ->
            if (index + 1 != clips.size) {
                // Walking indices downward keeps removeAt(i) from shifting entries not yet
                // visited.
                for (i in tempClipList.size - 1 downTo 0) {
                    // An image takes only the last remaining time and stops.
                    if (clip.mediaType == InputMediaType.TYPE_IMAGE) {
                        clip.clipTimes.add(tempClipList.removeAt(i))
                        break
                    }
                    // A video may take a time only if it is at least that long, and then with
                    // chance (duration + 1) / (total + 1). With durations of 10000 and 5000, the
                    // 10000 ms clip takes each time it fits with chance 10001/15001. A video may
                    // take several times or none.
                    if (clip.duration >= tempClipList[i]) {
                        val max = totalDuration.toInt()
                        val min = 0
                        val random = randomInt(min, max)
                        KLog.e("SmartClipVideoTask", "i = $i, 随机数min = $min, max = $max, random = $random, duration = ${clip.duration}")
                        if (random <= clip.duration) {
                            clip.clipTimes.add(tempClipList.removeAt(i))
                        }
                    }
                }
            } else {
                // The last clip receives every leftover time, even times longer than the clip.
                clip.clipTimes.addAll(tempClipList)
            }
        }
    }

    /**
    *@param min  随机生成的最小值
    *@param max  随机生成的最大值
    *return m~n之间的一个随机整数
    */
    private fun randomInt(min: Int, max: Int): Int {
        // Math.random lies in [0, 1), so the scaled value truncates to min..max inclusive. For
        // example, min 0 and max 9 give 0 through 9.
        return min + (Math.random() * (max - min + 1)).toInt()
    }
}
