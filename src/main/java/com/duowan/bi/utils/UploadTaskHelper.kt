/*
 * Entry point for uploads. It checks the local file, picks a pipeline by resource type, and
 * records the returned Disposable in uploadTaskMap under the file's absolute path until a
 * doFinally action removes it. Each pipeline does its work on the io scheduler and delivers
 * listener callbacks on the main or io thread, as observeOnMain selects. The video pipeline first
 * extracts a cover frame (MediaMetadataRetriever, then ThumbnailUtils, then FFmpeg) and reads
 * width, height and duration, then uploads the video and the cover in parallel. The public
 * uploadFile always takes the video path.
 */
package com.duowan.bi.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.util.Log
import com.google.gson.Gson
import com.dralavo.arch.observable.AsyncMultiCall
import com.dralavo.commonutil.fileloader.FileLoader
import com.dralavo.commonutil.fileloader.IDownloadListener
import com.dralavo.log.AppLogger
import com.dralavo.storage.upload.aliyun.AliyunUploader
import com.dralavo.storage.upload.core.UploadResult
import com.yy.bi.videoeditor.util.FFmpegHelper
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * 公共上传任务类
 */
object UploadTaskHelper {

    //用于保存现在已在进行中的上传任务 key: filePath
    internal val uploadTaskMap = Collections.synchronizedMap(HashMap<String, Disposable>())

    /**
     * 根据上传资源的类型转交上传任务给具体的特征上传方法处理。
     * 此方法用于处理一些特殊的上传场景:
     *  视频类型 视频上传和视频首帧保存图片上传同时进行
     */
    private fun uploadFileByType(type: ResType, filePath: String?, observeOnMain: Boolean, fileLoadListener: IDownloadListener?) {
        // A null path gives a null File, which falls into the missing-file branch below.
        val uploadFile = filePath?.let { File(it) }
        // This only chooses where callbacks are delivered; the upload work itself is always
        // subscribed on io.
        val observeScheduler = if (observeOnMain) io.reactivex.android.schedulers.AndroidSchedulers.mainThread() else io.reactivex.schedulers.Schedulers.io()
        if (uploadFile != null && uploadFile.exists()) {
            // The key is the same absolute path that each pipeline's doFinally action removes. A
            // second upload of the same path overwrites the stored Disposable.
            uploadTaskMap[uploadFile.absolutePath] = when (type) {
                ResType.PICTURE -> startPictureUpload(PictureUploadParams(uploadFile, fileLoadListener, observeScheduler))
                ResType.VIDEO -> startVideoUpload(VideoUploadParams(uploadFile, fileLoadListener, observeScheduler))
                ResType.OTHER -> startFileUpload(UploadParams(uploadFile, fileLoadListener, observeScheduler))
            }
        } else {//文件不存在，直接返回错误回执
            // Going through Observable sends the failure to the listener on the same scheduler a
            // real upload would use, rather than synchronously on the caller's thread.
            Observable.just(1)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(observeScheduler)
                    .subscribe(MissingFileNotifier(fileLoadListener, filePath))
        }
    }

    /**
     * 上传图片
     */
    private fun startPictureUpload(pictureParams: PictureUploadParams): Disposable {
        // Created once per upload and shared with PictureProgressConsumer, so each task reports
        // its own start.
        val progressStart = AtomicBoolean(true) //第一次进度更新
        // Chain order: metadata goes into params.result, then the upload stream follows, then the
        // result JSON is built. subscribeOn moves the blocking metadata read and the upload to io,
        // observeOn moves only the callbacks, and doFinally runs after completion, error or
        // dispose.
        return Observable.just(pictureParams)
                .map(PictureMetaFunction(pictureParams))//元信息提取
                .flatMap(PictureUploadFunction(pictureParams))//图片上传
                .map(PictureResultMapper(pictureParams))//结果转换
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(pictureParams.observeScheduler)
                .doFinally(PictureTaskRemover(pictureParams)) //移除正在上传的任务记录
                .subscribe(PictureProgressConsumer(pictureParams, progressStart), PictureErrorConsumer(pictureParams))
    }

    /**
     * 上传视频
     */
    private fun startVideoUpload(videoParams: VideoUploadParams): Disposable {
        // Read and cleared by VideoProgressConsumer on the first merged emission.
        val progressStart = AtomicBoolean(true) //第一次进度更新
        // Set by VideoResultMapper once both the video url and the cover url are known. The
        // consumer then reports completion instead of progress.
        val progressFinish = AtomicBoolean(false) //进度更新处理完成标记

        // These hold the latest byte counts from the two merged streams. The consumer adds them
        // together to produce one overall percentage.
        val coverProgress = AtomicLong(0L) //封面的上传进度
        val videoProgress = AtomicLong(0L) //视频的上传进度
        // Same layout as the picture chain, except that VideoUploadFunction merges two uploads.
        // Cover and video results therefore interleave, and the mapper and the consumer tell them
        // apart by filePath.
        return Observable.just(videoParams)
                //获取File元数据
                .map(VideoMetaFunction(videoParams))
                //视频文件和封面文件并行上传
                .flatMap(VideoUploadFunction)
                //处理返回数据
                .map(VideoResultMapper(videoParams, progressFinish))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(videoParams.observeScheduler)
                //移除正在上传的任务记录
                .doFinally(VideoTaskRemover(videoParams))
                //进度更新
                .subscribe(VideoProgressConsumer(videoParams, progressStart, progressFinish, coverProgress, videoProgress),
                        //错误回抛
                        VideoErrorConsumer(videoParams))
    }

    /**
     * 上传其他文件
     */
    private fun startFileUpload(commonParam: UploadParams): Disposable {
        // There is no metadata step here: the uploader's stream is subscribed directly, and its
        // url is reported as the result.
        val progressStart = AtomicBoolean(true) //第一次进度更新
        return AliyunUploader
                .uploadFileWithProgress(commonParam.file.absolutePath)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(commonParam.observeScheduler)
                //移除正在上传的任务记录
                .doFinally(FileUploadFinishAction(commonParam))
                //进度更新
                .subscribe(FileUploadProgressConsumer(commonParam, progressStart), FileUploadErrorConsumer(commonParam))
    }

    /**
     * 封面图片上传
     */
    internal class CoverImageUpload(private val coverPath: String) : AsyncMultiCall<UploadResult>, IDownloadListener {
        /**
         * Read once at construction. A missing file gives 0, which makes every reported byte count
         * 0.
         */
        private val fileSize: Long = File(coverPath).length()
        private var callback: AsyncMultiCall.Callback<UploadResult>? = null

        override fun enqueue(callback: AsyncMultiCall.Callback<UploadResult>?) {
            // The callback must be stored before the upload starts, because FileLoader reports to
            // this object, which forwards each event to it.
            this.callback = callback
            FileLoader.uploadFile(coverPath, UploadResourceUtil.getPictureUploadUrl(), UploadResourceUtil.getUploadHeaders(), false, this)
        }

        override fun cancel() {
        }

        /**
         * An empty pic, a null parse result or a parse exception all end in onError. The exception
         * is kept when there is one, so its cause is not lost.
         */
        override fun onLoadingComplete(path: String?, response: String?) {
            var coverUrl = ""
            var exception: Throwable? = null
            try {
                coverUrl = Gson().fromJson(response, PictureUploadResult::class.java)
                        ?.pic ?: ""
            } catch (e: Throwable) {
                exception = e
            }

            if (coverUrl.isEmpty()) { //异常回执
                callback?.onError(exception
                        ?: Exception("解析图片上传结果失败 $response"))
            } else {
                //完成回执
                callback?.onNext(UploadResult(coverPath, coverUrl, true, fileSize, fileSize))
                callback?.onComplete()
            }
        }

        override fun onLoadingStarted(path: String?) {
            // Zero bytes sent and complete set to false, so VideoResultMapper ignores this result.
            callback?.onNext(UploadResult(coverPath, "", false, 0, fileSize))
        }

        override fun onLoadingFailed(path: String?, reason: String?) {
            // A FileLoader failure becomes an error on the merged stream, which ends the whole
            // video upload.
            callback?.onError(RuntimeException("path=$path reason=$reason"))
        }

        override fun onLoadingProgressUpdate(path: String?, percent: Int) {
            // For example, a fileSize of 200000 and a percent of 37 give 74000 bytes.
            callback?.onNext(UploadResult(coverPath, "", false, (fileSize * (percent / 100f)).toLong(), fileSize))
        }
    }

    /**
     * 获取外部文件目录
     */
    private fun getExternalCoverDir(): File? {
        // Any exception, including the !! on a null directory, is caught and turned into null, so
        // createCoverFile falls back to internal storage.
        var dir: File? = null
        try {
            dir = tv.athena.util.RuntimeInfo.sAppContext.getExternalFilesDir("video_cover")
            if (!dir!!.exists()) {
                // The result of mkdirs is not checked here; createCoverFile checks exists() again
                // afterwards.
                dir.mkdirs()
            }
        } catch (e: Exception) {
            Log.e("FileLoader", "getExternalCoverDir fail", e)
            dir = null
        }

        return dir
    }

    /**
     * 获取内部文件目录
     */
    private fun getInternalCoverDir(): File? {
        // Same pattern as the external directory, using the app-private video_cover directory; the
        // result is null on any exception.
        var dir: File? = null
        try {
            dir = tv.athena.util.RuntimeInfo.sAppContext.getDir("video_cover", Context.MODE_PRIVATE)
            if (!dir!!.exists()) {
                dir.mkdirs()
            }
        } catch (e: Exception) {
            Log.e("FileLoader", "getInternalCoverDir fail", e)
            dir = null
        }

        return dir
    }

    /**
     * 提取视频封面
     *
     * @param videoFile 本地视频文件
     * @return 本地视频封面图片文件
     */
    private fun extractCover(videoFile: File?): File? {
        // A null or missing video gives null, which makes VideoMetaFunction fail the pipeline.
        if (videoFile == null || !videoFile.exists()) {
            return null
        }

        var cover: File? = null
        try {
            //优先使用 MediaMetadataRetriever 提取封面
            var bitmap: Bitmap? = null
            try {
                // Released in finally, so the retriever is freed even when setDataSource or frame
                // extraction throws.
                val metadataRetriever = MediaMetadataRetriever()
                try {
                    metadataRetriever.setDataSource(videoFile.absolutePath)
                    bitmap = metadataRetriever.getFrameAtTime()
                } finally {
                    metadataRetriever.release()
                }
            } catch (e: Exception) {
                // A retriever failure is only logged, and the ThumbnailUtils fallback below is
                // tried next.
                AppLogger.error("FileLoader", e)
            }

            //如果 MediaMetadataRetriever 失败则使用 ThumbnailUtils 去提取封面
            if (bitmap == null) {
                // A second attempt at full-screen thumbnail size; it can also return null.
                bitmap = ThumbnailUtils.createVideoThumbnail(videoFile.absolutePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND)
            }

            //没有图像或保存失败时使用 FFmpeg 提取封面
            cover = bitmap?.let { saveBitmapToFile(videoFile, it) } ?: extractVideoCoverByFFmpeg(videoFile)
        } catch (e: Exception) {
        }

        // The result is null when every method failed; any exception from the fallbacks also ends
        // up here as null.
        return cover
    }

    /**
     * 将提取的视频图像保存为本地文件
     */
    private fun saveBitmapToFile(videoFile: File, bitmap: Bitmap): File? {
        // Declared outside the try block, so the finally block can close the stream whichever path
        // returns.
        var outputStream: FileOutputStream? = null
        return try {
            // Returning null here still runs the finally block, where the stream is null and
            // nothing is closed.
            val coverFile = createCoverFile() ?: return null
            outputStream = FileOutputStream(coverFile)
            // Quality 100 keeps the JPEG at its highest quality. A false result means no usable
            // image was written, so extractCover falls back to FFmpeg.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                coverFile
            } else {
                AppLogger.warn("FileLoader", "saveBitmapToFile fail videoFile=%s coverFile=%s", videoFile.absolutePath, coverFile.absoluteFile)
                null
            }
        } catch (e: Exception) {
            AppLogger.error("FileLoader", e, "saveBitmapToFile fail2 videoFile=%s", videoFile.absoluteFile)
            null
        } finally {
            try {
                // Close errors are only printed; the result already chosen is still returned.
                outputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 创建本地封面图片
     */
    private fun createCoverFile(): File? {
        // Prefers external app storage and falls back to the internal private directory when the
        // external one is null or absent.
        var dir: File? = getExternalCoverDir()
        if (dir == null || !dir.exists()) {
            dir = getInternalCoverDir()
        }

        if (dir != null && dir.exists()) {
            // The file name is the current time in milliseconds plus .jpg.
            val coverFile = File(dir, System.currentTimeMillis().toString() + ".jpg")
            if (coverFile.exists()) {
                // A leftover file with the same name is removed, so the exists() check in the
                // FFmpeg path reflects only new output.
                coverFile.delete()
            }
            return coverFile
        }
        // Null when neither directory is usable; every cover extractor then gives up.
        return null
    }

    /**
     * 获取指定视频路径的封面文件和视频的 宽、高、时长
     */
    internal fun getVideoMetadata(videoPath: File?): VideoBriefInfo {
        // The default values are returned unchanged for a null or missing file.
        val info = VideoBriefInfo()
        if (videoPath != null && videoPath.exists()) {
            // The cover is extracted first, so its dimensions can stand in when the retriever
            // gives none.
            info.cover = extractCover(videoPath)
            try {
                val metadataRetriever = MediaMetadataRetriever()
                try {
                    metadataRetriever.setDataSource(videoPath.absolutePath)
                    // parseInt throws on a null or non-numeric value. The catch keeps the fields
                    // already set and skips the rest.
                    info.width = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
                    info.height = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))
                    // Converts milliseconds to whole seconds by truncating; for example, 4999 ms
                    // gives 4.
                    info.duration = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000
                } finally {
                    metadataRetriever.release()
                }
            } catch (e: Exception) {
                AppLogger.error("FileLoader", e)
            }

            // Only width is tested. When this branch runs, both width and height come from the
            // cover image's header.
            if (info.width == 0 && info.cover != null) { //获取不到视频宽高信息，直接从首帧图的宽高处获取
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(info.cover?.absolutePath, options)
                info.width = options.outWidth
                info.height = options.outHeight
            }
        }
        return info
    }

    /**
     * 启动视频封面图像提取
     */
    private fun extractVideoCoverByFFmpeg(videoFile: File): File? {
        // FFmpeg is not started when no target file could be created.
        val coverFile = createCoverFile() ?: return null

        val ffmpegHelper = FFmpegHelper()
        val countDownLatch = CountDownLatch(1)

        // The listener counts down the latch on end or on error, so the wait below can return
        // early.
        ffmpegHelper.setMediaListener(FrameCaptureListener(countDownLatch))
        try {
            ffmpegHelper.getThumbnail(videoFile.absolutePath, 0, coverFile.absolutePath)
            // Blocks the calling io thread for at most 2 seconds. The return value of await is
            // ignored; whether the file exists decides the result.
            countDownLatch.await(2, TimeUnit.SECONDS)
        } catch (e: Exception) {
            Log.e("FileLoader", "getVideoCoverByFFmpeg fail", e)
        }

        // A timed-out or failed extraction leaves no file behind, so null is returned.
        if (!coverFile.exists()) {
            return null
        }

        return coverFile
    }

    /**
     * Every call takes the video path: cover extraction, metadata reading and a parallel upload of
     * the video and the cover.
     */
    fun uploadFile(filePath: String?, observeOnMain: Boolean, fileLoadListener: IDownloadListener?) {
        uploadFileByType(ResType.VIDEO, filePath, observeOnMain, fileLoadListener)
    }
}
