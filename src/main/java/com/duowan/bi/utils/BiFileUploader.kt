/*
 * Uploads a local file with progress and reports the result to an IDownloadListener on a scheduler
 * the caller picks. Each upload is an Rx chain: preparation and upload run on a new thread, then
 * events are observed on the main thread or a new thread. The first event becomes
 * onLoadingStarted, later events become progress or completion, and any error becomes
 * onLoadingFailed. Running chains are kept in uploadTasks under the file's absolute path and
 * removed in doFinally. Video uploads first extract a cover and metadata, then upload video and
 * cover at the same time and merge both URLs into one JSON result.
 */
package com.duowan.bi.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dralavo.arch.observable.AsyncMultiCall
import com.dralavo.arch.observable.toObservable
import com.dralavo.commonutil.fileloader.FileLoader
import com.dralavo.commonutil.fileloader.IDownloadListener
import com.yy.bi.videoeditor.utils.FileUtils2
import com.dralavo.log.Logger
import com.dralavo.storage.upload.aliyun.AliyunUploader
import com.yy.bi.videoeditor.util.FFmpegUtils
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import tv.athena.util.RuntimeInfo
import upload.UploadEvent
import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.min

object BiFileUploader {

    /**
     * 正在执行上传的任务
     */
    private val uploadTasks = Collections.synchronizedMap(HashMap<String, Disposable>())

    /**
     * 上传视频
     * @param filePath 视频文件路径
     * @param isMainThread 是否在主线程回调
     * @param listener 上传结果监听，回调线程受 [isMainThread] 影响
     * */
    fun uploadVideoFile(filePath: String?, isMainThread: Boolean, listener: IDownloadListener?) {
        // This is the only public entry point in the object, so picture and other-file uploads can
        // only be reached through uploadFile.
        uploadFile(ResType.VIDEO, filePath, isMainThread, listener)
    }

    /**
     * 上传
     */
    private fun uploadFile(resType: ResType, filePath: String?, isMainThread: Boolean, listener: IDownloadListener?) {
        // A null path gives a null file, which fails the existence check below just as a missing
        // file does.
        val file = filePath?.let { File(it) }
        // Every upload chain gets this scheduler, so all listener callbacks for one call run on
        // it.
        val observeOnThread: Scheduler = if (isMainThread) AndroidSchedulers.mainThread() else Schedulers.newThread()
        // A missing file is reported through a one-item Observable, so the failure arrives on the
        // same scheduler as real upload callbacks; this subscription is not stored in uploadTasks.
        if (file?.exists() != true) {
            // 文件不存在
            Observable.just(1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(observeOnThread)
                .subscribe {
                    // A null path is reported to the listener as an empty string.
                    listener?.onLoadingFailed(filePath.orEmpty(), "上传的本地文件不存在")
                }
        } else {
            // The key is the absolute path, the same key each chain's doFinally removes; uploading
            // the same file twice replaces the earlier entry in the map.
            val key = file.absolutePath
            val task = when (resType) {
                ResType.PICTURE -> uploadPicture(PictureUploadParams(file, listener, observeOnThread))
                ResType.VIDEO -> uploadVideo(VideoUploadParams(file, listener, observeOnThread))
                ResType.OTHER -> uploadOtherFile(OtherFileUploadParams(file, listener, observeOnThread))
            }
            uploadTasks[key] = task
        }
    }

    /**
     * 其他文件上传
     */
    private fun uploadOtherFile(params: OtherFileUploadParams): Disposable {
        // True until the first event reaches the observer, so exactly one onLoadingStarted is sent
        // per upload.
        val first = AtomicBoolean(true)

        return AliyunUploader.uploadFileWithProgress(params.file.absolutePath)
            .subscribeOn(Schedulers.newThread())
            .observeOn(params.scheduler)
            .doFinally { uploadTasks.remove(params.file.absolutePath) }
            .subscribe(
                {
                    params.listener?.apply {
                        if (first.get()) {
                            first.set(false)
                            onLoadingStarted(it.path)
                            // If the first event already reports completion, start and completion
                            // are both sent in the same callback.
                            if (it.complete) {
                                onLoadingComplete(it.path, it.url)
                            }
                        } else {
                            if (it.complete) {
                                onLoadingComplete(it.path, it.url)
                            } else {
                                // Whole percent from the event's byte counts, e.g. current 300 of
                                // total 1200 gives 25.
                                val progress = (it.current * 100F / it.total).toInt()
                                onLoadingProgressUpdate(it.path, progress)
                            }
                        }
                    }
                },
                {
                    // A throwable without a message still gets a non-empty failure reason.
                    params.listener?.onLoadingFailed(params.file.absolutePath, it.message ?: "未知异常")
                }
            )
    }

    /**
     * 上传图片
     */
    private fun uploadPicture(params: PictureUploadParams): Disposable {
        val first = AtomicBoolean(true)

        return Observable.just(params)
            .map { request ->
                val option = BitmapFactory.Options().apply {
                    // Only the image bounds are read, so no pixels are allocated; an image that
                    // cannot be decoded reports its width and height as -1.
                    inJustDecodeBounds = true
                }
                BitmapFactory.decodeFile(params.file.absolutePath, option)
                request.result = PictureUploadResult(
                    width = option.outWidth,
                    height = option.outHeight,
                    md5 = FileUtils2.getFileMD5(params.file),
                )
                request
            }
            .flatMap {
                // 原图
                AliyunUploader.uploadFileWithProgress(params.file.absolutePath)
            }
            .map {
                // 完成，替换图片信息
                if (it.complete) {
                    // The result built in the first map receives the URL, and the whole result is
                    // serialised once the upload completes; disableHtmlEscaping keeps characters
                    // such as = and & in URLs unescaped.
                    params.result?.let { result ->
                        result.pic = it.url
                        params.resultJson = GsonBuilder().disableHtmlEscaping().create().toJson(result)
                    }
                }
                it
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(params.scheduler)
            .doFinally { uploadTasks.remove(params.file.absolutePath) }
            .subscribe(
                {
                    params.listener?.apply {
                        if (first.get()) {
                            first.set(false)
                            onLoadingStarted(it.path)
                            if (it.complete) {
                                // Picture listeners receive the JSON result as the completion
                                // payload, where other files receive the bare URL.
                                onLoadingComplete(it.path, params.resultJson ?: "")
                            }
                        } else {
                            if (it.complete) {
                                onLoadingComplete(it.path, params.resultJson ?: "")
                            } else {
                                val progress = (it.current * 100F / it.total).toInt()
                                onLoadingProgressUpdate(it.path, progress)
                            }
                        }
                    }
                },
                {
                    params.listener?.onLoadingFailed(params.file.absolutePath, it.message ?: "未知异常")
                }
            )
    }

    /**
     * 上传视频，3个步骤
     * 1. 视频文件信息获取
     * 2. 多文件上传（视频+封面）
     * 3. 获取上传结果
     */
    private fun uploadVideo(params: VideoUploadParams): Disposable {
        // The flag, the final event and both byte counters are shared between the upload thread
        // and the observer thread, so they are atomics.
        val first = AtomicBoolean(true)
        // The event that finished both uploads; events queued on the observer before it are still
        // progress.
        val complete = AtomicReference<UploadEvent?>(null)
        val coverCurrSize = AtomicLong(0L)
        val videoCurrSize = AtomicLong(0L)

        return Observable.just(params)
            .map { request ->
                // 前置准备
                val videoInfo = extractVideoInfo(params.file)
                // Without a cover the map throws, so the chain skips the upload and ends in
                // onLoadingFailed.
                params.cover = videoInfo.cover ?: throw IllegalStateException("获取视频封面失败")
                request.result = VideoUploadResult(
                    width = videoInfo.width,
                    height = videoInfo.height,
                    md5 = FileUtils2.getFileMD5(params.file),
                    duration = videoInfo.duration,
                    size = (params.cover?.length() ?: 0L) + params.file.length(),
                )
                request
            }
            .flatMap { request ->
                // 并发上传封面和视频
                val videoCall = AliyunUploader.uploadFileWithProgress(params.file.absolutePath)
                // The cover goes through FileLoader via CoverUploadCall and the video through
                // AliyunUploader; merge interleaves both event streams on the upload thread.
                val coverCall = CoverUploadCall(request.cover!!.absolutePath).toObservable()
                Observable.merge(videoCall, coverCall)
            }
            .map { result ->
                // 上传结果合并，为JSON添加上图片和视频的链接
                if (result.complete) {
                    // 视频封面
                    if (result.path == params.cover?.absolutePath) {
                        // The cover URL carries the video size as a query, e.g. width 720 and
                        // height 1280 gives url?w=720&h=1280; custom_cover gets the same string.
                        params.result?.pic = "${result.url}?w=${params.result?.width ?: 0}&h=${params.result?.height ?: 0}"
                        params.result?.custom_cover = params.result?.pic ?: ""
                    } else if (result.path == params.file.absolutePath) {
                        // 视频
                        params.result?.video = result.url
                    }
                    // 全部完成
                    if (params.result?.video?.isNotEmpty() == true && params.result?.pic?.isNotEmpty() == true) {
                        params.resultJson = GsonBuilder().disableHtmlEscaping().create().toJson(params.result)
                        complete.set(result)
                    }
                }
                result
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(params.scheduler)
            .doFinally { uploadTasks.remove(params.file.absolutePath) }
            .subscribe(
                {
                    params.listener?.apply {
                        if (first.get()) {
                            first.set(false)
                            onLoadingStarted(params.file.absolutePath)
                            // This is an identity check, so only the exact event that finished
                            // both uploads counts; the completion event of the upload that
                            // finished first falls through to the progress branch.
                            if (complete.get() === it) {
                                onLoadingComplete(params.file.absolutePath, params.resultJson.orEmpty())
                            }
                        } else {
                            if (complete.get() === it) {
                                // 完成
                                onLoadingComplete(params.file.absolutePath, params.resultJson.orEmpty())
                            } else {
                                // 进度
                                var current = 0L
                                // Uses the prepared cover plus video size, or the video length
                                // alone if no result was built.
                                var total = params.result?.size ?: params.file.length()

                                // Each counter keeps the latest byte count of its own upload, so
                                // events from the two streams can arrive in any order.
                                if (it.path == params.cover?.absolutePath) {
                                    // 上传封面的进度
                                    // 由于封面是强制上传的，因此封面的上传进度需要累计
                                    coverCurrSize.set(it.current)
                                } else if (it.path == params.file.absolutePath) {
                                    // 上传视频的进度
                                    videoCurrSize.set(it.current)
                                }
                                // 最终的进度
                                current = coverCurrSize.get() + videoCurrSize.get()
                                // The clamp keeps progress at most 100, e.g. cover 60 plus video
                                // 960 against a total of 1000 is reported as 1000.
                                current = min(current, total)

                                // For example, cover 50 of 50 plus video 450 of 950 against a
                                // total of 1000 gives 50.
                                val progress = (current * 100F / total).toInt()
                                onLoadingProgressUpdate(params.file.absolutePath, progress)
                            }
                        }
                    }
                },
                {
                    params.listener?.onLoadingFailed(params.file.absolutePath, it.message ?: "未知异常")
                }
            )
    }

    /**
     * 获取外部封面目录
     */
    private fun getExternalCoverDir(): File? {
        return try {
            // getExternalFilesDir may return null; the !! then throws, and the catch below turns
            // that into a null result.
            val file: File = RuntimeInfo.sAppContext.getExternalFilesDir("video_cover")!!
            if (!file.exists()) file.mkdirs()
            file
        } catch (e: Exception) {
            Log.e("FileLoader", "getExternalCoverDir fail", e)
            null
        }
    }

    /**
     * 获取内部封面目录
     */
    private fun getInternalCoverDir(): File? {
        return try {
            // Mode 0 asks for an app-private directory, which getDir creates if needed.
            val file: File = RuntimeInfo.sAppContext.getDir("video_cover", 0)
            if (!file.exists()) file.mkdirs()
            file
        } catch (e: Exception) {
            Log.e("FileLoader", "getInternalCoverDir fail", e)
            null
        }
    }

    /**
     * 提取视频封面
     */
    private fun extractVideoCover(videoFile: File?): File? {
        // 1、优先使用 MediaMetadataRetriever
        // 2、其次使用 ThumbnailUtils（某些解析不出来的）
        if (videoFile?.exists() == true) {
            // 3、最终使用ffmpeg
            try {
                var bitmap = try {
                    MediaMetadataRetriever().run {
                        try {
                            setDataSource(videoFile.absolutePath)
                            // frameAtTime asks the retriever for a representative frame at no
                            // particular time.
                            frameAtTime
                        } finally {
                            // Release runs even when setDataSource throws, so the retriever is
                            // freed on every path.
                            release()
                        }
                    }
                } catch (e: Exception) {
                    Logger.logException("FileLoader", e)
                    null
                }
                if (bitmap == null) {
                    // This fallback is used when the retriever threw or returned no frame.
                    bitmap = ThumbnailUtils.createVideoThumbnail(videoFile.absolutePath, 2)
                }
                // Bitmap存储为JPG，失败时使用ffmpeg
                return if (null != bitmap) {
                    // If the bitmap cannot be written, the frame is taken again with ffmpeg.
                    saveBitmapToFile(videoFile, bitmap) ?: captureCoverByFFmpeg(videoFile)
                } else {
                    captureCoverByFFmpeg(videoFile)
                }
            } catch (e: Exception) {
                // 忽略异常，返回 null
            }
        }
        // Reached for a missing file or when any step above threw.
        return null
    }

    /**
     * Bitmap存储为JPG
     */
    private fun saveBitmapToFile(videoFile: File, bitmap: Bitmap): File? {
        var outputStream: FileOutputStream? = null
        try {
            // Without a cover directory nothing is opened, and the finally block only sees a null
            // stream.
            val coverFile = createCoverFile() ?: return null
            outputStream = FileOutputStream(coverFile)
            // The frame is written as a JPEG at quality 100; a false result is logged and gives
            // null.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                return coverFile
            }
            Logger.logFormat(
                "FileLoader",
                "saveBitmapToFile fail videoFile=%s coverFile=%s",
                videoFile.absolutePath,
                coverFile.absoluteFile
            )
        } catch (e: Exception) {
            Logger.logExceptionFormat("FileLoader", e, "saveBitmapToFile fail2 videoFile=%s", videoFile.absoluteFile)
        } finally {
            try {
                // The stream is closed on success, failure and exception alike.
                outputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * ffmpeg抽取封面
     */
    private fun captureCoverByFFmpeg(videoFile: File): File? {
        // A new cover file is used here, separate from any file the bitmap path may have created.
        val coverFile = createCoverFile() ?: return null
        val fFmpegUtils = FFmpegUtils()
        val latch = CountDownLatch(1)
        fFmpegUtils.setMediaListener(LatchMediaListener(latch))
        try {
            fFmpegUtils.extractFrame(videoFile.absolutePath, 0, coverFile.absolutePath)
            // Waits at most 2 seconds for LatchMediaListener to count down on end or error; after
            // a timeout the code still continues.
            latch.await(2, TimeUnit.SECONDS)
        } catch (e: Exception) {
            Log.e("FileLoader", "getVideoCoverByFFmpeg fail", e)
        }
        // Success is judged only by whether ffmpeg produced the file, whether the latch was
        // released or timed out.
        return if (coverFile.exists()) {
            coverFile
        } else null
    }

    /**
     * 提取视频信息
     */
    @Suppress("DEPRECATION")
    private fun extractVideoInfo(videoFile: File?): VideoInfo {
        // Any field not set below keeps its VideoInfo default.
        val videoInfo = VideoInfo()
        if (videoFile?.exists() == true) {
            // 提取视频封面
            videoInfo.cover = extractVideoCover(videoFile)

            // 提取视频原始大小
            try {
                MediaMetadataRetriever().run {
                    try {
                        setDataSource(videoFile.absolutePath)
                        // 提取视频原始大小
                        videoInfo.width = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
                        videoInfo.height = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
                        // 提取视频时长，单位从毫秒 --> 秒
                        videoInfo.duration = extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toInt() / 1000
                    } finally {
                        release()
                    }
                }
            } catch (e: Exception) {
                Logger.logException("FileLoader", e)
            }
            // 通过封面的宽高替代
            if (videoInfo.width == 0 && videoInfo.cover != null) {
                val option = BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                }
                BitmapFactory.decodeFile(videoInfo.cover?.absolutePath, option)
                videoInfo.width = option.outWidth
                videoInfo.height = option.outHeight
            }
        }
        return videoInfo
    }

    /**
     * 创建一个封面文件（JPG）
     */
    private fun createCoverFile(): File? {
        // External app storage is tried first, then the private internal directory; null if
        // neither exists.
        var dir: File? = getExternalCoverDir()
        if (dir?.exists() != true) {
            dir = getInternalCoverDir()
        }
        if (dir?.exists() != true) {
            return null
        }
        // The name comes from the current millisecond; a file already there with that name is
        // deleted so the new cover takes its place.
        val coverFile = File(dir, "${System.currentTimeMillis()}.jpg")
        if (coverFile.exists()) {
            coverFile.delete()
        }
        return coverFile
    }

    /**
     * Turns FileLoader's listener callbacks into an AsyncMultiCall stream of UploadEvent, which
     * toObservable turns into an Observable that can be merged with the video upload.
     */
    private class CoverUploadCall(private val coverPath: String) : AsyncMultiCall<UploadEvent>, IDownloadListener {

        private var callback: AsyncMultiCall.Callback<UploadEvent>? = null
        /**
         * Read once when the object is built; every event uses it as the total.
         */
        private val fileSize = File(coverPath).length()

        override fun enqueue(callback: AsyncMultiCall.Callback<UploadEvent>?) {
            // The callback is stored before the upload starts because every listener method
            // forwards to it.
            this.callback = callback
            // 开始上传
            val headers = UploadResourceUtil.getUploadHeaders()
            FileLoader.uploadFile(coverPath, UploadResourceUtil.getUploadUrl(), headers, false, this)
        }

        override fun cancel() {
        }

        override fun onLoadingComplete(path: String?, result: String?) {
            var coverJsonResult = runCatching {
                var jsonResult: String = ""
                // The server response is parsed as a PictureUploadResult, and its pic field is
                // taken as the cover URL.
                jsonResult = Gson().fromJson(result, PictureUploadResult::class.java)?.pic.orEmpty()
                jsonResult
            }
            val url = coverJsonResult.getOrNull().orEmpty()
            // An empty URL covers both a parse exception and a response without pic; the exception
            // is passed on if there is one, otherwise a new error carrying the raw response.
            if (url.isEmpty()) {
                val error = coverJsonResult.exceptionOrNull() ?: Exception("解析图片上传结果失败 $result")
                callback?.onError(error)
            } else {
                // Success emits one completed event with current equal to total, then ends the
                // stream.
                val event = UploadEvent(coverPath, url, true, fileSize, fileSize)
                callback?.onNext(event)
                callback?.onComplete()
            }
        }

        override fun onLoadingFailed(path: String?, reason: String?) {
            // A failure becomes an error, which ends the merged stream and the whole video upload.
            val error = RuntimeException("path=$path reason=$reason")
            callback?.onError(error)
        }

        override fun onLoadingProgressUpdate(path: String?, progress: Int) {
            // Converts the percent back to bytes for the combined progress, e.g. a fileSize of
            // 2000 at 30 percent gives 600.
            val current = (fileSize.toFloat() * (progress.toFloat() / 100)).toLong()
            val event = UploadEvent(coverPath, "", false, current, fileSize)
            callback?.onNext(event)
        }

        override fun onLoadingStarted(path: String?) {
            // The start is sent as a zero-byte progress event with the full total.
            val event = UploadEvent(coverPath, "", false, 0L, fileSize)
            callback?.onNext(event)
        }
    }
}
