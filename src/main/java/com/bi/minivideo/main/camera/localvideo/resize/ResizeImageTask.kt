/*
 * Resizes a list of local image files on a small thread pool and writes each one into the current
 * draft's folder as a numbered scale_image_ file. resizeImages works out every output path up
 * front, so the result list follows input order, and then submits one ResizeRunnable per image.
 * Each runnable reports through ResizeListenerAdapter, which moves callbacks to the main thread,
 * counts completions in completedCount and fires resizeEnd once that count equals the input size.
 * A failure reports resizeFailure and calls cancelAll, which drops the tasks still queued; tasks
 * that are already running carry on.
 */
package com.bi.minivideo.main.camera.localvideo.resize

import android.graphics.Bitmap
import com.bi.minivideo.draft.DraftManager
import com.bi.minivideo.main.camera.model.CameraModel
import com.bi.utils.ImageUtils
import com.ycloud.toolbox.log.Logger
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Describe: try to resize local images to 540p or 720p.
 */
class ResizeImageTask(private val resizeConfig: MediaResizeConfig) {

    /**
     * Keeps the Runnables of the current batch so that cancelAll can take them back out of the
     * executor queue.
     */
    private val pendingTasks = ArrayList<Runnable>()

    private val executor : ThreadPoolExecutor

    private val draftHelper = DraftManager()
    private val draftId: Long = CameraModel.getInstance().draftId
    /**
     * Shared by all pool threads through the adapter, but incremented only inside main-thread
     * posts.
     */
    private val completedCount = AtomicInteger()




    init {
        val max : Int
        if (resizeConfig.threadMax > MAXIMUM_POOL_SIZE){
            max = MAXIMUM_POOL_SIZE
            Logger.d(TAG, "config threadMax : "+ resizeConfig.threadMax+" must not be larger than MAXIMUM_POOL_SIZE : $MAXIMUM_POOL_SIZE")
        }else{
            max = resizeConfig.threadMax
        }
        // Example: with 8 CPUs CORE_POOL_SIZE is 4, so threadMax 1 gives core 1 and max 1, and
        // threadMax 6 is capped to 4, giving core 4 and max 4. A threadMax of 0 or less makes the
        // ThreadPoolExecutor constructor throw IllegalArgumentException.
        executor = ThreadPoolExecutor(Math.min(CORE_POOL_SIZE, max), max,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, POOL_WORK_QUEUE,
                THREAD_FACTORY)
        // Idle core threads also end after KEEP_ALIVE_SECONDS, so an unused task holds no threads.
        executor.allowCoreThreadTimeOut(true)
    }

    /**
     * @param imageIndex 同时处理多张图片时,用做图片顺序,文件名加上后缀
     * @return 标记文件目录,默认为png,根据config为jpg做文件名调整
     */
    private fun buildOutputPath(imageIndex: Int,
                                @MediaResizeConfig.OutputImageType outputImageType: Long): String {
        // imageIndex is 1-based, so the third image becomes scale_image_3 in the draft folder,
        // with the .jpg or .png extension. ResizeRunnable later reads that extension to choose the
        // format.
        return if (outputImageType == MediaResizeConfig.OUTPUT_IMAGE_TYPE_JPEG) {
            draftHelper.getDraftDir(draftId) + File.separator + OUTPUT_SCALE_FILE_NAME + (imageIndex) + JPG_SUFFIX
        }else{
            draftHelper.getDraftDir(draftId) + File.separator + OUTPUT_SCALE_FILE_NAME + (imageIndex) + PNG_SUFFIX
        }
    }


    fun getCompletedCount(): AtomicInteger {
        return completedCount
    }

    fun resizeImages(list: List<String>, listener: IResizeImageListener?) {
        listener?.resizeStart()
        // Reset per batch; the adapter compares this count with the new list's size to decide when
        // resizeEnd fires.
        completedCount.set(0)
        pendingTasks.clear()
        val results = ArrayList<String>()
        list.forEachIndexed { index, inputPath ->
            // 图片顺序
            val imageIndex = index + 1
            val originalType = ImageUtils.getCompressFormat(inputPath)
            var targetType: Long
            // Example with ORIGIN: an input that getCompressFormat reports as JPEG gets
            // scale_image_1.jpg, and a PNG or any other input gets scale_image_2.png.
            targetType = if (resizeConfig.outputImageType == MediaResizeConfig.OUTPUT_IMAGE_TYPE_ORIGIN){
                if (originalType == Bitmap.CompressFormat.JPEG) {
                    MediaResizeConfig.OUTPUT_IMAGE_TYPE_JPEG
                } else {
                    MediaResizeConfig.OUTPUT_IMAGE_TYPE_PNG
                }
            } else {
                resizeConfig.outputImageType
            }
            val outputPath = buildOutputPath(imageIndex, targetType)
            // The path is added whether or not the resize later succeeds, because runEnd runs in
            // finally and a failed image still counts toward completion.
            results.add(outputPath)
            val run: Runnable = ResizeRunnable(inputPath, outputPath, resizeConfig, ResizeListenerAdapter(this, results, listener, list))
            pendingTasks.add(run)
            // The queue is bounded at 128, so threads beyond the core size start only once the
            // queue is full. If it is full and all max threads are busy, execute throws
            // RejectedExecutionException under the default policy.
            executor.execute(run)
        }
    }


    /**
     * ThreadPoolExecutor.remove only takes back tasks still waiting in the queue; a task that has
     * started is not stopped.
     */
    fun cancelAll() {
        for (task in pendingTasks) {
            executor.remove(task)
        }
    }

    /**
     * 鉴于Android设备CPU核数不一,此处在考量机器兼容性及内存分配后
     * 默认采用1~4个的线程数
     */
    companion object {
        private val TAG = ResizeImageTask::class.java.simpleName
        /**
         * 标记文件前缀
         */
        const val OUTPUT_SCALE_FILE_NAME = "scale_image_"
        /**
         * 标记文件JPG后缀
         */
        private const val JPG_SUFFIX = ".jpg"
        /**
         * 标记文件PNG后缀
         */
        private const val PNG_SUFFIX = ".png"
        /**
         * 分配使用1~4个线程执行
         */
        private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
        /**
         * Clamps to the range 2 to 4: 2 CPUs give max(2, 1) = 2, and 16 CPUs give max(2, 4) = 4.
         */
        private val CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4))
        private const val KEEP_ALIVE_SECONDS = 10L
        private const val MAXIMUM_POOL_SIZE = 4
        /**
         * This is a companion field, so the executors of every ResizeImageTask instance share the
         * same queue of 128.
         */
        private val POOL_WORK_QUEUE = LinkedBlockingQueue<Runnable>(128)
        /**
         * Thread names count up across all instances, for example "AsyncTask #1" and then
         * "AsyncTask #2".
         */
        private val THREAD_FACTORY: ThreadFactory = object : ThreadFactory {
            private val mCount = AtomicInteger(1)
            override fun newThread(r: Runnable): Thread {
                return Thread(r, "AsyncTask #" + mCount.andIncrement)
            }
        }
    }



    /**
     * Runs on a pool thread. Any exception, including the one thrown for an unknown quality value,
     * goes to runException, and runEnd follows in finally after either outcome.
     */
    internal class ResizeRunnable(private val inputPath: String, private val outputPath: String, private val resizeConfig: MediaResizeConfig, private val listener: IRunnableListener?) : Runnable {
        override fun run() {
            try {
                try {
                    val out = File(outputPath)
                    val parentFile = out.parentFile
                    // Creates the draft folder on first use so that the scale call has a place to
                    // write.
                    if (!parentFile.exists()) {
                        parentFile.mkdirs()
                    }
                    // The target size follows resizeQuality: 720 or 540. ORIGIN uses 1080. The
                    // format follows the output path's extension, PNG or else JPEG.
                    if (resizeConfig.resizeQuality == MediaResizeConfig.RESIZE_QUALITY_720P) {
                        if (outputPath.endsWith(PNG_SUFFIX)) {
                            ImageUtils.scaleToPng(inputPath, outputPath, 720)
                        } else {
                            ImageUtils.scaleToJpeg(inputPath, outputPath, 720)
                        }
                    } else if (resizeConfig.resizeQuality == MediaResizeConfig.RESIZE_QUALITY_540P) {
                        if (outputPath.endsWith(PNG_SUFFIX)) {
                            ImageUtils.scaleToPng(inputPath, outputPath, 540)
                        } else {
                            ImageUtils.scaleToJpeg(inputPath, outputPath, 540)
                        }
                    } else if (resizeConfig.resizeQuality == MediaResizeConfig.RESIZE_QUALITY_ORIGIN){
                        if (outputPath.endsWith(PNG_SUFFIX)){
                            ImageUtils.scaleToPng(inputPath, outputPath, 1080)
                        }else{
                            ImageUtils.scaleToJpeg(inputPath, outputPath, 1080)
                        }
                    }else{
                        throw IllegalArgumentException("wrong resizeQuality params.only 540p or 720p supprot")
                    }
                } catch (e: Exception) {
                    // A null exception message becomes the text "null" here, because Kotlin's
                    // toString on a null value returns "null".
                    listener?.runException(e.message.toString())
                }
            } finally {
                listener?.runEnd()
            }
        }
    }

    internal interface IRunnableListener {
        fun runEnd()
        fun runException(msg: String?)
    }


    /**
     * Bridges pool-thread events to the main thread. Counting there keeps resizeProcess and
     * resizeEnd in a single-threaded order.
     */
    internal class ResizeListenerAdapter(private val task: ResizeImageTask, private val results: ArrayList<String>, private val listener: IResizeImageListener?, private val inputs: List<String>) : IRunnableListener {
        override fun runEnd() {
            YYTaskExecutor.postToMainThread(object : Runnable {
                override fun run() {
                    // Counts finished images in completion order, not input order. Example with 3
                    // inputs: resizeProcess(1,3), then (2,3), then (3,3), followed by resizeEnd.
                    val index = task.getCompletedCount().incrementAndGet()
                    listener?.resizeProcess(index, inputs.size)
                    if (index == inputs.size) {
                        listener?.resizeEnd(results)
                    }
                }
            })
        }

        /**
         * Each failing image posts its own resizeFailure, so the listener can receive several,
         * each followed by cancelAll on whatever is still queued.
         */
        override fun runException(msg: String?) {
            YYTaskExecutor.postToMainThread(object : Runnable {
                override fun run() {
                    listener?.resizeFailure(msg)
                    Logger.d(TAG, "error = $msg")
                    task.cancelAll()
                }
            })
        }
    }

    /**
     * resizeStart runs on the thread that calls resizeImages; the other three callbacks are posted
     * to the main thread.
     */
    interface IResizeImageListener {
        /**
         * 开始裁剪,
         * 可用作动画展示
         */
        fun resizeStart()
        /**
         * 裁剪结束
         * @param results 返回裁剪后的图片路径
         *
         */
        fun resizeEnd(results: List<String>)
        /**
         * 裁剪进度回调
         * @param completeCount 完成数量
         * @param totalCount 需裁剪总数量
         */
        fun resizeProcess(completeCount: Int, totalCount: Int)
        /**
         * 裁剪失败,请使用默认文件处理,一般默认为裁剪前原始文件
         * @param msg 异常信息
         */
        fun resizeFailure(msg: String?)
    }
}
