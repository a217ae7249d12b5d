/*
 * Produces a watermarked copy of a recorded video and an Instagram variant with a blur effect,
 * reports export progress to registered listeners, and copies results into the public media
 * library. init fixes the three file paths. exportMarkedVideo or exportInsMarkedVideo then either
 * report an existing non-empty output at once or call startExport, which builds a VideoExporter
 * through createExporter, adds filters off the main thread and starts the export on it. The
 * exporter writes a temp file that its end callback renames into place, so a target only gains
 * length once finished. exportingFile, exporter and sdkState are shared by the export, cancel and
 * callback paths; listeners is read and changed only on the main thread.
 */
package com.bi.minivideo.expose.imagecapture

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils

import com.bi.baseapi.service.watermark.IVideoWatermarkService
import com.bi.minivideo.expose.EncodeParam
import com.bi.minivideo.watermark.WatermarkFilterHelper
import com.yy.bi.videoeditor.utils.FileUtils2
import com.ycloud.api.process.IMediaListener
import com.ycloud.api.process.MediaProbe
import com.ycloud.api.process.VideoExporter
import com.yy.bi.videoeditor.util.FFmpegHelper
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.http.DiskCache
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.YYTaskExecutor

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.util.LinkedList

import tv.athena.annotation.ServiceRegister
import tv.athena.config.manager.AppConfig
import tv.athena.klog.api.KLog

/**
 * 视频水印服务
 */
@ServiceRegister(serviceInterface = IVideoWatermarkService::class)
class VideoWatermarkService : IVideoWatermarkService {

    /**
     * 原始视频文件
     */
    private var originalVideo: File? = null
    /**
     * 水印视频文件
     */
    private var markedVideo: File? = null
    /**
     * instagram 用的视频文件
     *
     */
    private var insMarkedVideo: File? = null

    /**
     * 导出器
     */
    private var exporter: VideoExporter? = null

    /**
     * Holds the filter-preparation chain from startExport; cancel disposes it so a pending
     * preparation does not go on to start the export.
     */
    private var exportDisposable: Disposable? = null

    /**
     * 视频长度
     */
    private var duration: Int = 0

    /**
     * 是否需要重新生成
     */
    private var needExport: Boolean? = null

    /**
     * DCIM目录下的文件副本
     */
    private var dcimFile: File? = null

    /**
     * 当前正在导出的文件
     */
    override var exportingFile: File? = null
        /**
         * Non-null while an export runs; startExport does nothing while it is set, and onEnd,
         * onError, the preparation error branch and cancel clear it.
         */
        private set

    /**
     * Set through setNeedSaveDCIM; read only in the exporter's onEnd callback.
     */
    private var saveToDcim = false


    /**
     * 0 before any export, 1 after acquireEditor entered export mode, -1 after releaseEditor; only
     * 1 makes releaseEditor exit export mode.
     */
    private var sdkState = 0

    /**
     * Changed only on the main thread by addListener and removeListener, and iterated there by the
     * notify methods, which post their loops to the main thread.
     */
    private val listeners = LinkedList<IVideoWatermarkService.ExportListener>()

    override val originalVideoFile: File?
        get() = originalVideo

    override val markedVideoFile: File?
        get() = markedVideo

    override val insMarkedVideoFile: File?
        get() = insMarkedVideo

    override fun init(originalVideoFile: File?, markedVideoFile: File?, during: Int) {
        // Proceeds when either file is non-empty; if markedVideoFile is null this can only pass
        // through the first clause, so originalVideoFile is non-null in the else branch below.
        if (originalVideoFile != null && originalVideoFile.length() != 0L
                || markedVideoFile != null && markedVideoFile.length() != 0L) {
            originalVideo = originalVideoFile
            if (markedVideoFile != null) {
                markedVideo = markedVideoFile
            } else {
                // Example: original /a/v.mp4 with no marked file gives /a/export_v.mp4.
                markedVideo = File(originalVideoFile!!.parentFile,
                        "export_${originalVideoFile.name}")
            }
            val markedVideoName = markedVideo!!.name
            // Continuing the example, /a/export_v.mp4 gives the Instagram path
            // /a/ins_export_v.mp4.
            if (markedVideoName.endsWith(".mp4") || markedVideo!!.name.endsWith(".m4a")) {
                insMarkedVideo = File(markedVideo!!.parentFile, "ins_${markedVideo!!.name}")
            } else {
                // 非视频文件：存在原始文件时改用原始文件，不再导出
                if (originalVideoFile != null && originalVideoFile.exists()) {
                    // With markedVideo and insMarkedVideo pointing at one existing file, both
                    // export methods report it as done without exporting whenever it is non-empty.
                    markedVideo = originalVideoFile
                }
                insMarkedVideo = markedVideo
                KLog.info("VideoWatermarkService", "File ${markedVideo} is Not Video Skip!")
            }
            duration = during
            // Resets the probe state so the next export probes the new source.
            needExport = null
            KLog.info("VideoWatermarkService", "Init File Path! " +
                    "OriginalVideo: ${originalVideoFile} \n" +
                    " MarkedVideoPath:${markedVideo?.name} \n" +
                    " InsMarkedVideo: ${insMarkedVideo?.name}")
        } else {
            // On this path the previous paths and duration are kept unchanged.
            KLog.error("VideoWatermarkService", "Video File Not Exists!")
        }
    }


    override fun addListener(listener: IVideoWatermarkService.ExportListener?) {
        listener?.let {
            // Calls from other threads re-post themselves, so the list is only touched on the main
            // thread; adding the same listener twice keeps one entry.
            if (YYTaskExecutor.isMainThread()) {
                if (!listeners.contains(it)) {
                    listeners.add(it)
                }
                KLog.info("VideoWatermarkService", "AddListener: $listener")
            } else {
                YYTaskExecutor.postToMainThread {
                    addListener(it)
                }
            }
        }
    }

    override fun removeListener(listener: IVideoWatermarkService.ExportListener?) {
        listener?.let {
            if (YYTaskExecutor.isMainThread()) {
                listeners.remove(it)
                KLog.info("VideoWatermarkService", "Remove Listener: $listener")
            } else {
                YYTaskExecutor.postToMainThread {
                    removeListener(it)
                }
            }
        }
    }

    /**
     * 检查视频播放时长
     * @param video
     */
    private fun probeVideo(video: File) {
        // Runs when no result is cached or a duration is already known; since init resets
        // needExport, the next probe after init always runs.
        if (needExport == null || duration > 0) {
            val mediaInfo = MediaProbe.getMediaInfo(video.absolutePath, false)

            // Width over height above 0.8 sets needExport false; e.g. 720x1280 gives 0.5625 and
            // sets it true, 1080x1080 gives 1.0 and sets it false. A failed probe also sets it
            // true.
            if (mediaInfo != null && mediaInfo.width.toFloat() / mediaInfo.height > 0.8) {
                needExport = false
                MLog.info("VideoWatermarkService", "Skip export video!")
            } else {
                needExport = true
            }
            if (null != mediaInfo) {
                // Scales the probed duration by 1000 and truncates, e.g. 12.5 becomes 12500;
                // addWatermark receives this value. A failed probe keeps the duration from init.
                duration = (mediaInfo.duration * 1000).toInt()
                MLog.info("VideoWatermarkService", "Src video During $duration")
            }
        }

    }

    /**
     * 获取指定文件对应的临时文件
     * @param file 文件
     */
    private fun tempFileFor(file: File): File {
        // Example: /a/export_v.mp4 is exported to /a/tmp_export_v.mp4 and only renamed to the
        // target in onEnd.
        return File(file.parentFile, "tmp_${file.name}")


    }

    /**
     * 通知成功
     * @param file
     */
    private fun notifySuccess(file: File) {
        // Posted so listeners run on the main thread whatever thread the exporter callback uses.
        YYTaskExecutor.postToMainThread {
            listeners.forEach { it.onSuccess(file) }
        }
    }

    /**
     * 调用[com.ycloud.api.common.SdkModeConfig]方法，允许使用视频编辑功能
     */
    private fun acquireEditor() {
        // Only mode 1 is switched into export mode, and sdkState records it so releaseEditor
        // undoes only what was done here.
        if (com.ycloud.api.common.SdkModeConfig.getMode() == 1) {
            sdkState = 1
            com.ycloud.api.common.SdkModeConfig.enterExportMode()
        }
    }

    private fun notifyError(error: Throwable) {
        YYTaskExecutor.postToMainThread {
            listeners.forEach { it.onError(error) }
        }
    }

    private fun notifyProgress(progress: Int) {
        YYTaskExecutor.postToMainThread {
            listeners.forEach { it.onProgress(progress) }
        }
    }

    /**
     * 文件复制
     * @param source 源文件
     * @param to 目标文件
     */
    private fun copyFile(source: File, to: File) {
        // Thrown inside copy2DCIM's map, this reaches CopyErrorHandler.
        if (source.exists().not()) {
            throw IOException("File NOT exist! ${source.absolutePath}")
        }
        val targetDir = to.parentFile
        if (targetDir.exists() == false) {
            targetDir.mkdirs()
        }
        FileUtils2.copyFile(source, to)
    }

    /**
     * 调用[com.ycloud.api.common.SdkModeConfig]方法，结束视频编辑功能的使用
     */
    private fun releaseEditor() {
        if (sdkState == 1) {
            com.ycloud.api.common.SdkModeConfig.exitExportMode()
        }
        sdkState = -1
    }

    /**
     * 刷新媒体库
     * @param file 文件
     */
    fun scanMedia(file: File) {
        if (file.exists().not()) {
            throw IOException("File NOT exist! ${file.absolutePath}")
        }
        // 获取ContentResolver
        val context = BasicConfig.getInstance().appContext
        val contentResolver = context.contentResolver
        // 根据path判断是视频还是图片
        val type = if (file?.name?.endsWith(".mp4") == true)
            "video/*"
        else
            "image/*"
        // 插入数据库
        contentResolver?.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                ContentValues().apply {
                    put(MediaStore.Video.Media.TITLE, file.name)
                    put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
                    put(MediaStore.Video.Media.DATA, file.absolutePath)
                    put(MediaStore.Video.Media.SIZE, file.length())
                    put(MediaStore.Video.Media.MIME_TYPE, type)
                })
        // 通知媒体库更新
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
            data = Uri.fromFile(file)
        })

    }

    /**
     * 复制原始视频到本地DCIM目录
     */
    override fun copy2DCIM(videoFile: File) {
        // Equal byte length with the previous copy is the only check, so any file of the same size
        // as the last copy is skipped.
        if (dcimFile != null && dcimFile!!.length() == videoFile.length()) {
            KLog.info("VideoWatermarkService", "DICM File is Same , Skip copy?")
            return
        }
        Observable.just(videoFile).map {
            // The target path is read from BasicConfig on the io thread each time a copy runs.
            val videoPath = BasicConfig.getInstance().localVideoPath!! +
                    BasicConfig.getVideoFilenName()
            val to = File(videoPath)
            copyFile(it, to)
            scanMedia(to)
            to
        }.subscribeOn(Schedulers.io()).subscribe(
                {
                    // Runs on the io thread, since no observeOn is set.
                    dcimFile = it
                    KLog.info("VideoWatermarkService", "Copy VideoFile Success! $it")
                },
                CopyErrorHandler)
    }

    override fun cancel() {
        exporter?.let {
            // Disposing first keeps a pending preparation from calling export on a released
            // exporter. Listeners get no callback for a cancel, and nothing happens when no export
            // was ever started.
            exportDisposable?.dispose()
            it.cancel()
            it.release()
            releaseEditor()
            exportingFile = null
            KLog.info("VideoWatermarkService", "Cancel ")
        }
    }

    /**
     * 导出Instagram水印的视频
     * @param biugoId biugoId号
     */
    override fun exportInsMarkedVideo(biugoId: String) {
        if (insMarkedVideo != null && insMarkedVideo!!.length() > 0) {
            notifySuccess(insMarkedVideo!!)
            return
        }
        if (originalVideo != null && originalVideo!!.length() > 0) {
            KLog.info("VideoWatermarkService", "ExportInsMarkedVideo From Original Video ${originalVideo!!.name}")
            // Type 3 sets both bits, so the clean source gets the watermark and the Instagram
            // effect.
            startExport(3, biugoId, originalVideo!!, insMarkedVideo!!)
            return
        }
        if (markedVideo != null && markedVideo!!.length() > 0) {
            KLog.info("VideoWatermarkService", "ExportInsMarkedVideo From Marked Video ${markedVideo!!.name}")
            // Type 2 sets only the Instagram bit, so no watermark is added to the marked source.
            startExport(2, biugoId, markedVideo!!, insMarkedVideo!!)
            return
        }
        KLog.info("VideoWatermarkService", "ExportInsMarkedVideo Failed Original Video Not Exist")
        notifyError(IllegalStateException("Original Video NOT Exist! ${originalVideo}"))

    }

    /**
     * 导出水印视频
     * @param biugoId biugoId号
     */
    override fun exportMarkedVideo(biugoId: String) {
        if (markedVideo != null && markedVideo!!.length() > 0) {
            notifySuccess(markedVideo!!)
            return
        }
        // No export is started here; listeners only receive the error.
        if (originalVideo == null || originalVideo!!.length() == 0L) {
            notifyError(IllegalStateException("Original Video NOT Exist! ${originalVideo}"))
        } else {
            // Type 1 sets only the watermark bit.
            startExport(1, biugoId, originalVideo!!, markedVideo!!)
        }
    }

    /**
     * 按输出类型导出
     * @param outputType 输出类型
     * @param sourcePath 源文件路径
     * @param exportListener 回调
     */
    override fun exportByOutputInfo(outputType: String?,
                                    sourcePath: String,
                                    exportListener: IVideoWatermarkService.ExportListener?) {
        // Without an output type, or for an unhandled one further down, the source is passed back
        // unchanged on the caller's thread.
        if (outputType == null || TextUtils.isEmpty(outputType)) {
            exportListener?.onSuccess(File(sourcePath))
            return
        }
        if (FileUtils2.isMp4Type(outputType) || FileUtils2.isVideoType(outputType)) {
            // Video output needs conversion only when the source is not already an MP4.
            if (FileUtils2.isMp4File(sourcePath)) {
                exportListener?.onSuccess(File(sourcePath))
            } else {
                VideoFormatConverter().convert(outputType, sourcePath)
                        .subscribe(ExportSuccessHandler(exportListener), ExportErrorHandler(exportListener))
            }
        } else if (FileUtils2.isGifType(outputType)) {
            // Each GIF gets a name stamped with the current milliseconds under external storage.
            val gifPath = Environment.getExternalStorageDirectory().toString() +
                    "/biugo/.output/record/temp_" + System.currentTimeMillis() + ".gif"
            val helper = FFmpegHelper()
            helper.videoToGif(sourcePath, gifPath)
            // GifExportListener releases the helper and reports to exportListener on the main
            // thread.
            helper.setMediaListener(GifExportListener(helper, exportListener, gifPath))
        } else {
            exportListener?.onSuccess(File(sourcePath))
        }
    }

    /**
     * 导出视频
     * @param type 导出类型
     * @param biugoId biugoId号
     * @param from 源文件
     * @param to 目标文件
     */
    private fun startExport(type: Int,
                            biugoId: String,
                            from: File,
                            to: File) {
        // One export at a time: a request while one runs returns with no callback, and its
        // listeners only hear the running export's result.
        if (exportingFile != null) {
            return
        }
        // Export mode is entered before the exporter is built; the preparation error branch,
        // onEnd, onError and cancel each call releaseEditor.
        acquireEditor()
        MLog.info("VideoWatermarkService", "Start Export @$biugoId Video $from -> $to")
        exportingFile = to
        val tempFile = createExporter(type, from, to)
        // getFilterSession runs on the calling thread; the doOnNext steps run in order on the io
        // thread, the probe first so duration is set before the watermark uses it.
        exportDisposable = Observable.just(tempFile.getFilterSession()).doOnNext {
            probeVideo(from)
        }.doOnNext {
            // Bit 1 adds the watermark, using the duration the probe just set.
            if (type and 1 == 1) {
                WatermarkFilterHelper.getInstance().addWatermark(it, BasicConfig.getInstance().appContext,
                        biugoId, duration)
            }
        }.doOnNext {
            if (type and 2 == 2) {
                // Bit 2 resets the scale and copies the blur effect assets before adding the
                // effect; a failed copy throws and lands in the error branch below.
                tempFile.setScale(1f)
                val effectPath = getEffectPath("SodaInsBlurEffect")
                // 拷贝instagram视频用的效果
                copyEffectResource(effectPath, "stackblur.zip")
                it.addEffect("$effectPath/effect0.ofeffect", 1f)
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // Export starts on the main thread after all filters are added; progress 0 tells
            // listeners it has begun.
            tempFile.export()
            notifyProgress(0)
        }) {
            // A failure in preparation, such as a missing effect resource, leaves export mode and
            // reports the error. exportingFile is cleared here.
            releaseEditor()
            tempFile.cancel()
            tempFile.release()
            exportingFile = null
            notifyError(it)
        }
        // Stored after subscribing, so cancel can reach the exporter while preparation is still
        // running.
        exporter = tempFile
    }

    private fun createExporter(type: Int, from: File, to: File): VideoExporter {
        val context = BasicConfig.getInstance().appContext
        val fromPath = from.absolutePath
        // A temp file left by an earlier attempt is deleted before the exporter writes to the same
        // path.
        val tmpFile = tempFileFor(to)
        if (tmpFile.exists()) {
            tmpFile.delete()
        }
        var isInsExport = type and 2 == 2
        if (isInsExport) {
            // The Instagram mode flag is on only while the constructor runs and is reset right
            // after.
            com.ycloud.api.common.SdkModeConfig.setInsExportMode(true)
        }
        val tempFile = VideoExporter(context, fromPath, tmpFile.absolutePath, null)
        com.ycloud.api.common.SdkModeConfig.setInsExportMode(false)

        // 22 and 2500 survive only if the config lookup returns null; otherwise the returned
        // EncodeParam, possibly the default instance passed in, supplies both values.
        var encodeFrameRate = 22
        var encodeBps_kbps = 2500
        val encodeParam = AppConfig.getConfig("sdk_encode_param",
                EncodeParam::class.java, EncodeParam())
        encodeParam?.run {
            encodeFrameRate = this.frameRate
            encodeBps_kbps = this.bitRate
        }
        tempFile.setFrameRate(encodeFrameRate)
        // Divides by 1000, so 2500 is passed as 2.5.
        tempFile.setBitRate((encodeBps_kbps) / 1000f)
        tempFile.setMediaListener(object : IMediaListener {

            override fun onProgress(step: Float) {
                MLog.info("VideoWatermarkService", "export Video onProgress : ${step}")
                // Scaled by 100 and truncated, e.g. a step of 0.427 reports 42.
                notifyProgress((step * 100).toInt())
            }

            override fun onExtraInfo(extraType: Int, info: String?) {

            }

            override fun onEnd() {

                releaseEditor()
                tempFile.cancel()
                tempFile.release()
                // The target appears only through this rename, which is why the export methods can
                // treat any non-empty target as finished.
                val rename = tmpFile.renameTo(to)
                MLog.info("VideoWatermarkService", "Export Video Success! Rename result: $to ${rename}")
                if (true == rename) {
                    // Only the watermarked target is copied; an export to insMarkedVideo is not.
                    if (saveToDcim == true && to == markedVideo) {
                        // 只在导出水印视频时复制到DCIM
                        copy2DCIM(to)
                        KLog.info("VideoWatermarkService", "Auto Copy Video 2 DCIM")
                    }
                    notifySuccess(to)
                } else {
                    notifyError(IllegalStateException(""))
                }
                // Cleared last, so a new export can start only after this one has reported.
                exportingFile = null
            }

            override fun onError(errorType: Int, errorInfo: String) {
                MLog.warn("VideoWatermarkService", "export Video onError :  errorType $errorType s =$errorInfo")
                releaseEditor()
                tempFile.cancel()
                tempFile.release()
                // The partial temp file is deleted; the target is never created on error.
                if (tmpFile.exists()) {
                    tmpFile.delete()
                }
                exportingFile = null
                notifyError(IllegalStateException("Export error $errorType $errorInfo"))
            }
        })
        return tempFile

    }

    /**
     * 拷贝效果资源文件到缓存目录
     * @param targetPath 拷贝后所在的路径
     * @param assetName 源文件
     */
    private fun copyEffectResource(targetPath: String, assetName: String) {
        // Clears any earlier copy before extracting the asset; the existence check then throws,
        // which startExport reports as an export error.
        FileUtils2.deleteFile(targetPath)
        FileUtils2.copyAssetsToPath(BasicConfig.getInstance().appContext, assetName, targetPath)
        val checkFile = File(targetPath)
        if (checkFile.exists().not()) {
            MLog.info("VideoWatermarkService", "Copy Effect $assetName Error")
            throw RuntimeException("Copy $assetName Failed! $targetPath is NOT FOUND!")
        }
        MLog.info("VideoWatermarkService", "Copy Effect $assetName Success")
    }

    private fun getEffectDirectory(): String {
        // The effect cache directory is created on first use.
        var cacheDir: File = DiskCache.getCacheDir(BasicConfig.getInstance().appContext, "effect")
        if (!cacheDir.exists())
            cacheDir.mkdirs()
        return cacheDir.absolutePath
    }

    /**
     * Example: SodaInsBlurEffect resolves to <effect cache>/SodaInsBlurEffect, and startExport
     * reads effect0.ofeffect inside it.
     */
    private fun getEffectPath(dirName: String): String = "${getEffectDirectory()}/$dirName"

    override fun setNeedSaveDCIM(needSaveDCIM: Boolean) {
        saveToDcim = needSaveDCIM
        KLog.info("VideoWatermarkService", "Need Save to DCIM $needSaveDCIM")
    }

    companion object

    /**
     * gif华的导出监听
     */
    class GifExportListener(
            private val helper: FFmpegHelper,
            private val listener: IVideoWatermarkService.ExportListener?,
            private val gifPath: String) :
            IMediaListener {

        override fun onProgress(step: Float) {
        }

        /**
         * Releases the helper, then posts the GIF path to the listener on the main thread.
         */
        override fun onEnd() {
            KLog.debug("VideoWatermarkService", "video to gif finish.")
            helper.release()
            YYTaskExecutor.postToMainThread {
                listener?.onSuccess(File(gifPath))
            }
        }

        /**
         * Releases the helper and posts errorInfo wrapped in a Throwable to the listener on the
         * main thread.
         */
        override fun onError(errorType: Int, errorInfo: String) {
            helper.release()
            YYTaskExecutor.postToMainThread {
                listener?.onError(Throwable(errorInfo))
            }
            KLog.debug("VideoWatermarkService", "on error, code = $errorType, message = $errorInfo")
        }

        override fun onExtraInfo(extraType: Int, info: String) {
        }

    }

    /**
     * 导出成功的处理器
     */
    private class ExportSuccessHandler(private val listener: IVideoWatermarkService.ExportListener?) : Consumer<String> {
        /**
         * The converter emits the output path as a string, wrapped into a File here.
         */
        override fun accept(u: String) {
            listener?.onSuccess(File(u))
        }

    }

    /**
     * 导出失败的处理器
     */
    private class ExportErrorHandler(private val listener: IVideoWatermarkService.ExportListener?) : Consumer<Throwable> {
        /**
         * Reports the error to the listener and also prints its stack trace.
         */
        override fun accept(u: Throwable) {
            listener?.onError(u)
            u.printStackTrace()
        }

    }

    /**
     * Copy failures are only logged; no listener is told and dcimFile stays unchanged.
     */
    private object CopyErrorHandler : Consumer<Throwable> {
        override fun accept(u: Throwable) {
            KLog.info("VideoWatermarkService", "Copy VideoFile Error! $u")

        }
    }

}
