/*
 * Runs the export flow of the video edit screen. initDraft must come first: it stores the draft id
 * and the EditDraftController, and it subscribes to Sly so that onExposeEvent receives export
 * status. saveVideo updates the draft's LocalVideo. applyEffects then writes each sticker into a
 * freshly unzipped effect package and sets filter parameters. On the main thread it saves the edit
 * settings and calls the expose service's export. When a final status event arrives, the filter
 * config held in pendingFilter is restored, the exported file is copied into the cache and the
 * result screen opens. Entrance items are parsed from a bundled JSON asset, and cover frames are
 * sampled from the draft's cover directory.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import android.Manifest
import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.bi.baseapi.service.expose.ExposeEvent
import com.bi.baseapi.service.expose.IExposeService
import com.bi.basesdk.Constant
import com.bi.basesdk.EnvUriSetting
import com.bi.basesdk.data.LocalCacheManager
import com.bi.basesdk.localresult.IMaterialResultService
import com.bi.basesdk.service.ServiceManager
import com.yy.commonutil.util.AppCacheFileUtil
import com.bi.basesdk.util.FileUtil2
import com.bi.minivideo.expose.sticker.ExposeConfig
import com.bi.minivideo.main.camera.VideoRecordConstants
import com.bi.minivideo.main.camera.edit.draft.EditDraftController
import com.yy.bi.videoeditor.callback.EffectHolder
import com.bi.minivideo.main.camera.edit.model.EntranceItem
import com.bi.minivideo.main.camera.edit.sticker.StickerSnapshot
import com.bi.minivideo.main.camera.statistic.RecordStatistic
import com.bi.minivideo.opt.LocalVideo
import com.bi.minivideo.opt.LocalVideoStore
import com.bi.minivideo.utils.VideoSampleUtil
import com.bi.utils.HiidoReporter
import com.bi.utils.ImageFileInterpolateHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ycloud.gpuimagefilter.filter.VideoFilterWrapper
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.pref.CommonPref
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * effectHolder and editDraftController are lateinit. Any method that reads them before they are
 * set throws UninitializedPropertyAccessException.
 */
class VideoEditViewModel(context: Application) : AndroidViewModel(context) {


    private val appContext = context

    /**
     * Resolved once when the view model is built. Only exportObservable uses it, to start the
     * export.
     */
    private val exposeService = ServiceManager.getInstance()
        .getService(IExposeService::class.java)

    /**
     * Supplies the VideoFilterWrapper and the magic audio path to applyEffects and
     * removeWaterMaskInDraft. The caller must assign it before saveVideo.
     */
    lateinit var effectHolder: EffectHolder

    /**
     * Assigned only in initDraft. onExposeEvent, saveVideo, captureVideoShots and the export chain
     * all read it.
     */
    private lateinit var editDraftController: EditDraftController

    /**
     * Stays -1 until initDraft runs. Only captureVideoShots reads this copy; the export path reads
     * editDraftController.draftId instead.
     */
    private var draftId: Long = -1L

    /**
     * loadCoverPaths sets this with setValue, so that call has to happen on the main thread.
     */
    val coverPathsData = MediatorLiveData<List<String>>()

    /**
     * Filled with postValue from the io thread in loadServerEntrance. An empty parse result leaves
     * the previous value untouched.
     */
    val entranceItems: MediatorLiveData<List<EntranceItem>> =
        MediatorLiveData<List<EntranceItem>>()

    /**
     * The Sly handler and launchExportResult update this with postValue, which is why background
     * threads can write to it.
     */
    private val exportStateMutable = MutableLiveData<ExportState>()

    val exportState: LiveData<ExportState>
        get() = exportStateMutable

    /**
     * Recorded by saveVideo and read later inside copyVideoObservable. A copy that runs after a
     * newer saveVideo call sees the newer flag.
     */
    private var needSaveLocal = false

    val durationData = MutableLiveData<Long>()

    /**
     * Holds the filter config captured in applyEffects before any sticker parameters are added.
     * removeWaterMaskInDraft writes it back to the draft and resets it to empty, so the restore
     * happens once per export.
     */
    private var pendingFilter = ""

    /**
     * Checks the context from BasicConfig, not appContext.
     */
    private fun hasWritePermission(): Boolean {
        return BasicConfig.getInstance()
            .appContext.checkCallingOrSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns the output directory path with a trailing slash. It returns null when storage is not
     * mounted, when write permission is missing, or when the directory cannot be created;
     * unzipStickerEffect then falls back to the cache directory.
     */
    fun outputDirPath(): String? {
        // If getExternalStorageState throws NullPointerException, the fallback value fails the
        // MEDIA_MOUNTED comparison below and the result is null.
        var state = try {
            Environment.getExternalStorageState()
        } catch (e: NullPointerException) {
            ""
        }

        return if (Environment.MEDIA_MOUNTED == state && hasWritePermission()) {
            val path = Environment.getExternalStorageDirectory().toString() + "/biugo/.output/"
            val file =
                File(path)
            // This inner return leaves the function. exists() is checked first so that an existing
            // directory skips mkdirs.
            return if (file.exists() || file.mkdirs()) path else null
        } else null
    }

    companion object {
        private const val TAG = "VideoEditViewModel"
    }

    /**
     * Returns at once. The parsed items arrive later on entranceItems.
     */
    fun loadEntranceData() {
        loadServerEntrance()
    }

    /**
     * Undoes the Sly.subscribe from initDraft so ExposeEvent is no longer delivered to a cleared
     * model.
     */
    override fun onCleared() {
        super.onCleared()
        Sly.unSubscribe(this)
    }

    /**
     * Delivered through the Sly binder and branched on exposeEvent.status, with other statuses
     * ignored. 18 only posts ExportState(3). 20 is logged as success and 19 as failure; both
     * restore the filter, turn the export start timestamp into a duration and report statistics,
     * and only 20 updates the LocalVideo and opens the result.
     */
    @MessageBinding
    fun onExposeEvent(exposeEvent: ExposeEvent) {
        MLog.info(TAG, "Receive ${editDraftController.draftId} ExposeEvent: $exposeEvent ${this}");

        editDraftController.editPrivate
        val draftModel = editDraftController.draftModel

        val draftId = editDraftController.draftId
        // May be null. The success branch dereferences it with !! when it logs the destination.
        val exposePrivate = draftModel?.getExposePrivate(draftId)
        when (exposeEvent.status) {
            18 -> {
                exportStateMutable.postValue(ExportState(3))
            }
            20 -> {
                MLog.info(TAG, "Export Succeeded")

                // Replaces the start timestamp that saveVideo stored with the elapsed time, which
                // is reported as key16. Example: start 10000 ms and event at 25000 ms store 15000.
                RecordStatistic.recordHiidoInfo.exportStartTime =
                    SystemClock.elapsedRealtime() - RecordStatistic.recordHiidoInfo.exportStartTime

                //移除水印
                removeWaterMaskInDraft()
                // Reads the LocalVideo fresh from the draft model so the stage and status changes
                // below are applied to the stored record.
                val localVideo = editDraftController.draftModel.getLocalVideo(draftId)

                MLog.info(TAG, "Export Success! exportFile:  ${exposePrivate!!.dst}")

                //update local video
                localVideo.stage = 49
                localVideo.status = 3
                LocalVideoStore.getInstance().saveVideo(localVideo)
                // The copy runs asynchronously. The state post and the report below happen right
                // away, and the result screen opens only when the copy observable emits.
                launchExportResult(localVideo)

                exportStateMutable.postValue(ExportState(2))
                // "1" becomes key1 in the report; the failure branch sends "2".
                reportExportResult("1")
            }
            19 -> {
                MLog.info(TAG, "Export Failed")

                RecordStatistic.recordHiidoInfo.exportStartTime =
                    SystemClock.elapsedRealtime() - RecordStatistic.recordHiidoInfo.exportStartTime

                //移除水印
                removeWaterMaskInDraft()

                // On failure the LocalVideo is not touched. Only the state and the report change.
                exportStateMutable.postValue(ExportState(1))
                reportExportResult("2")
            }
        }
    }

    // 加载入口说明的json文件
    private fun readAsset(fileName: String): String {
        // Reads the whole asset line by line and joins the lines with no separator, so line breaks
        // are dropped. Any error is logged and the method returns an empty string.
        var result = ""
        var reader: BufferedReader? = null
        try {
            var line: String?
            val sb = StringBuilder()
            reader =
                BufferedReader(InputStreamReader(appContext.assets.open(fileName), "utf-8"))
            line = reader.readLine()
            while (line != null) {
                sb.append(line)
                line = reader.readLine()
            }
            result = sb.toString()
        } catch (e: Throwable) {
            KLog.e(TAG, "getJsonFromAssets", e)
        } finally {
            // Runs after both success and failure.
            FileUtil2.close(reader)
        }
        return result
    }

    private fun copyVideoFile(srcPath: File, destPath: File?) {
        if (destPath == null) {
            KLog.w(TAG, "copyVideoFile destPath")
            return
        }
        if (!destPath.exists()) {
            destPath.createNewFile()
        }

        copyVideoObservable(srcPath, destPath).subscribeOn(Schedulers.io()).subscribe(
            {
                MLog.info(TAG, "Copy Video File Success!");
            },
            {
                MLog.warn(TAG, "Copy Video File Failed!", it);
            }
        )
    }

    /**
     * Despite its name, this parses the bundled DefaultEditToolConfiguration.json. It orders the
     * items, adjusts their URLs, caches the list and posts it.
     */
    @Suppress("DEPRECATION")
    private fun loadServerEntrance() {
        // Observable.just evaluates readAsset at once on the calling thread. subscribeOn(io) moves
        // only the later steps to the io thread.
        Observable.just(readAsset("DefaultEditToolConfiguration.json"))
            .map {
                // When the asset text is empty, Gson returns null. RxJava 2 rejects a null from
                // map, so the error callback logs the failure.
                val gson = Gson()
                //这里和服务器的Json字段对应
                val entranceItems: List<EntranceItem> =
                    gson.fromJson<List<EntranceItem>>(
                        it,
                        object :
                            TypeToken<List<EntranceItem>>() {
                        }.type
                    )
                MLog.info(TAG, "entranceItems:$entranceItems");
                entranceItems
            }
            .flatMapIterable {
                it
            }
            .sorted { o1, o2 -> o1.order - o2.order }
            .doOnNext {
                it.setDefaultIconRes()
            }
            .doOnNext {
                // Items whose uedUrl lacks "govo" keep it unchanged.
                if (!it.uedUrl.contains("govo")) {
                    return@doOnNext
                }

                //测试服
                if (EnvUriSetting.isTest()) {
                    // Both replacements can apply to one URL. In a test environment with
                    // use_govo_server stored as false, "govo" becomes "govotest" and then
                    // "iovotest". The preference defaults to true, so the second step runs only
                    // when false has been stored.
                    it.uedUrl = it.uedUrl.replace("govo", "govotest")
                }

                //正式服
                if (!CommonPref.instance().getBoolean("use_govo_server", true)) {
                    it.uedUrl = it.uedUrl.replace("govo", "iovo")
                }
            }
            .toList()
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    // An empty list is neither cached nor posted.
                    if (it.isNotEmpty()) {
                        LocalCacheManager.getInstance()
                            .saveEntranceItems(it, true)
                        MLog.info(
                            TAG,
                            "Load Server Entrance Data Success: %s",
                            it.size
                        )
                        entranceItems.postValue(it)
                    } else {
                        MLog.warn(
                            TAG, "Load Entrance Data is Empty!"
                        )
                    }
                },
                {
                    MLog.error(TAG, "Load Entrance Data Failed!", it)
                }
            )
    }

    /**
     * Must be called before any export or cover method. It also subscribes this instance to Sly,
     * which routes ExposeEvent to onExposeEvent.
     */
    fun initDraft(draftId: Long, editDraftController: EditDraftController) {
        this.draftId = draftId
        this.editDraftController = editDraftController

        Sly.subscribe(this)
    }

    fun onDraftIdUpdated(draftId: Long) {
    }

    /**
     * Lists and samples the files synchronously on the calling thread, asking for
     * sMaxDurationSeconds paths.
     */
    fun loadCoverPaths() {
        coverPathsData.value = captureVideoShots(VideoRecordConstants.sMaxDurationSeconds)
    }

    /**
     * Builds event 14101/0012 from RecordStatistic.recordHiidoInfo. Several fields there are
     * underscore-joined strings; they are either reduced to their first segment or re-joined with
     * "#".
     */
    private fun reportExportResult(exportResult: String) {
        val recordInfo = RecordStatistic.recordHiidoInfo

        val flash = if (recordInfo.flashLevel > 0) "on" else "off"
        // A first segment of "1" gives "on". Example: "1_x" gives "on" and "0_x" gives "off".
        val whiteFilterResult = if (recordInfo.hasShadow.split("_").first() == "1") "on" else "off"

        // A first segment of "1" maps to "2"; anything else maps to "1".
        val skimResult = if (recordInfo.cameraOrientation.split("_").first() == "1") "2" else "1"

        // A null value becomes "". Otherwise each underscore becomes "#", so "a_b" gives "a#b".
        val beautyStickerResult = recordInfo.efffectPattern?.replace("_", "#") ?: ""
        val textStickerResult = recordInfo.effectText?.replace("_", "#") ?: ""
        val graffitiStickerResult = recordInfo.graffitiPatern?.replace("_", "#") ?: ""
        // A value of "0" gives "". Otherwise the first segment is used, so "42_x" gives "42".
        val musicStickerResult = if (recordInfo.hasMusic != "0") {
            recordInfo.hasMusic.split("_").first()
        } else {
            ""
        }

        // Only the five exact speeds are mapped, and any other value is dropped. Example: [1.0,
        // 2.0] gives "normal#fast", and an empty result gives "normal".
        val speeds = mutableListOf<String>()
        if (recordInfo.recordSpeed.isNotEmpty()) {
            recordInfo.recordSpeed.forEach {
                when (it) {
                    0.25f -> speeds.add("super_slow")
                    0.5f -> speeds.add("slow")
                    1.00f -> speeds.add("normal")
                    2.0f -> speeds.add("fast")
                    4.0f -> speeds.add("flash")
                }
            }
        }
        val speedResult = if (speeds.isNotEmpty()) speeds.joinToString("#") else "normal"

        // Codes 0, 1 and 2 map to "0", "3" and "6". A leading "0" is inserted when the first
        // mapped value is not "0". Example: [1, 2] gives "0#3#6" and [0, 1] gives "0#3".
        val secondDelays = mutableListOf<String>()
        if (recordInfo.secondDelay.isNotEmpty()) {
            recordInfo.secondDelay.forEach {
                when (it) {
                    0 -> secondDelays.add("0")
                    1 -> secondDelays.add("3")
                    2 -> secondDelays.add("6")
                }
            }
            if (secondDelays[0] != "0") {
                secondDelays.add(0, "0")
            }
        }
        val secondDelayResult = if (secondDelays.isNotEmpty()) secondDelays.joinToString("#") else "0"

        // key14 is always empty. key16 holds the duration computed in onExposeEvent.
        val properties = hashMapOf(
            "key1" to exportResult,
            "key2" to recordInfo.hasFaceList.joinToString("#"),
            "key3" to recordInfo.hasMusicMagic.joinToString("#"),
            "key4" to musicStickerResult,
            "key5" to speedResult,
            "key6" to secondDelayResult,
            "key7" to recordInfo.beautyLevel.toString(),
            "key8" to flash,
            "key9" to whiteFilterResult,
            "key10" to skimResult,
            "key11" to beautyStickerResult,
            "key12" to textStickerResult,
            "key13" to graffitiStickerResult,
            "key14" to "",
            "key15" to recordInfo.reservedInfo,
            "key16" to RecordStatistic.recordHiidoInfo.exportStartTime.toString(),
            "key17" to ExposeConfig.requireSourceFrom()
        )
        MLog.info(TAG, "Hiido 14101-0012 %s", properties.toString())
        Log.i(TAG, "camer "+recordInfo.cameraOrientation.toString())
        HiidoReporter.reportEvent("14101", "0012", properties)

        // Passes the same music-magic list sent as key3.
        ExposeConfig.requireStickers(recordInfo.hasMusicMagic.joinToString("#"))
    }

    /**
     * Takes the non-empty files in the draft's cover directory, sorts them by name and
     * interpolates them to count frames. It then samples count indexes. A directory that is
     * missing or unreadable gives an empty array, and any index that sampleIndex puts out of range
     * is skipped, so fewer than count paths can be returned.
     */
    fun captureVideoShots(count: Int): List<String> {
        val coverPath = editDraftController.getVideoCoverPath(draftId)

        val list =
            File(coverPath).listFiles(
                FileFilter { pathname ->
                    pathname.isFile && pathname.length() > 0
                }) ?: emptyArray()

        // Sorting by name sets the frame order. Null entries compare as equal.
        list.sortWith(
            Comparator { o1: File?, o2: File? ->
                if (o1 != null && o2 != null) o1.name.compareTo(o2.name) else 0
            }
        )

        // An empty list is only logged. Interpolation and sampling still run on it.
        if (list.isEmpty()) {
            MLog.error(
                TAG,
                "catpureVideoShot Failed! CoverList isEmpty"
            )
        }

        //插帧
        val coverList = ImageFileInterpolateHelper.interpolate(list, count)

        MLog.info(TAG, "catpureVideoShot count: %s", coverList.size)

        val images = ArrayList<String>(count)
        for (
        index
        in 0 until count
        ) {
            val index1 = VideoSampleUtil.sampleIndex(index, count, coverList.size)
            if (index1 < coverList.size) {
                val file = coverList[index1]
                val path = file.absolutePath

                MLog.debug(TAG, "[sample:%s] Path: %s", index1, path)

                images.add(path)
            }
        }
        return images
    }

    /**
     * Every exception from the copy or the MediaStore insert is caught and logged here. The
     * observable emits true and completes in every case.
     */
    private fun copyVideoObservable(srcPath: File, destPath: File) =
        Observable.create<Boolean> {
            try {
                copyFileSafely(srcPath, destPath)
                // Registers the copy in MediaStore only when the last saveVideo call asked to save
                // locally.
                if (needSaveLocal) {
                    insertToMediaStore(destPath)
                }
            } catch (ex: Throwable) {
                MLog.warn(TAG, "Failed to Copy File!", ex);
            }
            it.onNext(true)
            it.onComplete()
        }

    /**
     * Each call makes a new directory: the base path, then ".temp", then the current formatted
     * time. Both bases end with a separator, so ".temp" becomes a child directory. The method
     * unzips stickerEffect.zip from the assets into that directory and returns the path.
     */
    fun unzipStickerEffect(): String =
        "${outputDirPath() ?: appContext.cacheDir.absolutePath + File.separator}.temp${File.separator}${BasicConfig.getCurrentMilliSecondFormat()}".let { path ->
            FileUtil2.unzipFromAssets(BasicConfig.getInstance().appContext, "stickerEffect.zip", path)
            path
        }

    /**
     * Returns false when the one-shot skip preference is set or when the draft has no LocalVideo.
     * True means only that the export was started; the outcome arrives through onExposeEvent.
     */
    fun saveVideo(
        login: Boolean, needSaveLocal: Boolean, publishText: String,
        isPublic: Boolean, stickers: List<StickerSnapshot>
    ): Boolean {
        // The skip flag is cleared as it is read, so only one save is skipped.
        if (CommonPref.instance().getBoolean(Constant.SKIP_SAVE_VIDEO, false)) {
            CommonPref.instance().putBoolean(Constant.SKIP_SAVE_VIDEO, false)
            return false
        }

        // onExposeEvent turns this timestamp into a duration.
        RecordStatistic.recordHiidoInfo.exportStartTime = SystemClock.elapsedRealtime()

        MLog.error(TAG, "saveVideo for %s", editDraftController.draftId);
        this.needSaveLocal = needSaveLocal
        val draftModel = editDraftController.draftModel

        val localVideo = draftModel.getLocalVideo(editDraftController.draftId)
        if (localVideo == null) {
            MLog.error(
                TAG,
                "Could not get Local Video for draft: %s",
                editDraftController.draftId
            );
            return false
        }
        localVideo.uploadWay = 2
        localVideo.needSaveLocal = needSaveLocal
        // What the publish sends with the video.
        localVideo.expose.target.upResDesc = publishText
        localVideo.expose.target.needSaveLocal = needSaveLocal
        // Copies the face, music-magic and extra effect info gathered during recording onto the
        // video.
        RecordStatistic.recordHiidoInfo.let {
            localVideo.setEffectInfo(
                it.hasFaceList,
                it.hasMusicMagic,
                it.extraEffectInfo
            )
        }
        // Returns at once. The effect and export work runs on Rx schedulers.
        applyEffects(localVideo, stickers)

        return true
    }

    /**
     * Throws IOException when the source is missing. It creates the destination's parent
     * directories before FileUtil2.copy runs.
     */
    @Throws(IOException::class)
    private fun copyFileSafely(src: File, dest: File) {
        if (!src.exists()) {
            throw IOException("File NOT exist! ${src.absolutePath}")
        }
        val destParent = dest.parentFile
        if (!destParent.exists()) {
            destParent.mkdirs()
        }
        FileUtil2.copy(src, dest)
    }

    /**
     * 插入媒体库
     */
    @Throws(Exception::class)
    fun insertToMediaStore(
        file: File
    ) {
        // copyVideoObservable catches and logs this exception.
        if (!file.exists()) {
            throw IOException("File NOT exist! ${file.absolutePath}")
        }

        val context = getApplication<Application>()
        val contentResolver = context.contentResolver
        val fileType = when {
            file.name.endsWith(".mp4") -> {
                "video/*"
            }
            else -> {
                "image/*"
            }
        }
        if (contentResolver != null) {
            val values = ContentValues().apply {
                put(MediaStore.Video.Media.TITLE, file.name)
                put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
                put(MediaStore.Video.Media.DATA, file.absolutePath)
                put(MediaStore.Video.Media.SIZE, file.length())
                put(MediaStore.Video.Media.MIME_TYPE, fileType)
            }

            contentResolver.insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                values
            )
        }

        // The scan broadcast is sent even when contentResolver is null.
        val scannerIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        scannerIntent.data = Uri.fromFile(file)
        context.sendBroadcast(scannerIntent)
    }

    /**
     * Runs on the io thread. It captures the filter config, applies each sticker, clears the old
     * export fields and saves the LocalVideo, then flatMaps into exportObservable. Success here
     * logs only the start, because the real result comes through onExposeEvent.
     */
    private fun applyEffects(
        localVideo: LocalVideo,
        stickers: List<StickerSnapshot>
    ) {

        Observable.just(effectHolder.videoFilterWrapper)
            .doOnNext { filterWrapper ->
                pendingFilter = filterWrapper.filterConfig
                stickers.forEach { sticker ->
                    addStickerFrames(
                        sticker.files,
                        sticker.placement,
                        sticker.frameDelay,
                        filterWrapper
                    )
                }
            }
            .doOnNext {    //清楚旧数据
                // Clears the old export output so values from an earlier export do not remain. The
                // cleared record is saved before export starts.
                localVideo.expose.target.let {
                    it.dst = ""
                    it.blurVideoRatio = 0F
                    it.blurEffectPath = ""
                    it.waterMarkDuration = 0.0
                }
                LocalVideoStore.getInstance().saveVideo(localVideo)
            }
            .flatMap {
                // A null audio path is passed on as "".
                exportObservable(it, effectHolder.audioFilePath ?: "")
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                MLog.info(TAG, "Export Start!")
            }, {
                MLog.warn(TAG, "Export Failed", it)
            })
    }

    /**
     * 设置滤镜参数，和滤镜直接相关
     */
    private fun addStickerFrames(
        frames: List<File>, transform: StickerSnapshot.Placement,
        frameInterval: Int, filterWrapper: VideoFilterWrapper
    ) {
        // Each sticker gets its own freshly unzipped effect package. Errors from writeEffectFile
        // are logged and processing continues. If no .ofeffect file is found, the !! below throws
        // and the applyEffects chain ends in its error callback.
        var effectPath =
            unzipStickerEffect()
        try {
            writeEffectFile(effectPath, frames, frameInterval)
        } catch (e: Exception) {
            MLog.error(TAG, e)
        }
        effectPath = findEffectFile(effectPath)!!

        // The parameters below are applied to the filter at the index this call returns.
        val filterIndex = filterWrapper.getIntParam(
            14,
            "-1"
        )

        val paramHashMap = HashMap<Int, Any?>()
        paramHashMap[
            // 特效(滤镜)名称
            1
        ] = effectPath

        paramHashMap[64] = longArrayOf(0, 99999) //去掉时间限制

        paramHashMap[
            // 启用移动效果,bool
            8192
        ] =
            true
        // The placement's x and y, scale and angle are passed as they are.
        paramHashMap[
            // 特效移动位置参数,float[2]
            32
        ] = floatArrayOf(transform.x, transform.y)
        paramHashMap[
            // 缩放倍数
            1024
        ] = transform.scale
        paramHashMap[
            // 特效旋转角度
            4096
        ] = transform.angle
        // exportObservable later calls commitChanges on the same wrapper.
        filterWrapper.updateFilterParams(filterIndex, paramHashMap)
    }


    /**
     * 导出视频，需要在主线程调用
     */
    private fun exportObservable(
        videoFilterWrapper: VideoFilterWrapper,
        magicAudioFilePath: String
    ): Observable<String> {
        // Emits once. The inner subscribeOn runs this doOnNext on the main thread even though
        // applyEffects subscribes on io.
        return Observable.just("export").doOnNext {
            MLog.info(TAG, "start export");
            val editPrivate = editDraftController.editPrivate
            val draftModel = editDraftController.draftModel
            val draftId = editDraftController.draftId
            // Read before commitChanges is called. This string is what gets saved to the draft
            // below.
            val filterConfig = videoFilterWrapper.filterConfig
            videoFilterWrapper.commitChanges() //提交设置的滤镜参数

            MLog.debug(
                TAG,
                "[filterConfig:%s]",
                filterConfig
            );
            MLog.debug(TAG, "[magicAudioFilePath:%s]", magicAudioFilePath);

            //配置需要的参数
            editPrivate!!.filter = filterConfig
            editPrivate.magicSound = magicAudioFilePath
            editPrivate.watermark = 1

            //保存参数到草稿
            draftModel!!.updateEditPrivate(draftId, editPrivate)

            // The draft is saved first, then export is called with the same draftId.
            exposeService.export(
                editPrivate.owner,
                draftId,
                true
            )
        }.subscribeOn(
            AndroidSchedulers.mainThread()
        )
    }

    /**
     * Reads the myeffect.ofeffect template from effectDir, replaces the placeholders, and writes
     * the result back over the same file. Example: frames /a/1.png and /b/2.png give PNG_COUNT "2"
     * and a PNG_ARRAY_STRING of both paths, each quoted and separated by a comma. One random UUID
     * replaces every $UUID$.
     */
    @Throws(Exception::class)
    fun writeEffectFile(effectDir: String, imgs: List<File>, timeInterval: Int) {
        val effectPath = effectDir + File.separator + "myeffect.ofeffect"
        val `is`: FileInputStream
        var fos: FileOutputStream? = null
        try {
            val file = File(effectPath)
            // The buffer is sized to the whole file, which is filled by a single read call.
            val buffer = ByteArray(file.length().toInt())
            `is` = FileInputStream(file)
            `is`.read(buffer)
            `is`.close()
            val effectDescribe = String(buffer, Charset.forName("UTF-8"))

            val pngCountString = "" + imgs.size
            var pngPathString = ""
            for (png in imgs) {
                pngPathString += "\"" + png.absolutePath + "\","
            }
            // Removes the trailing comma. An empty frame list leaves the string empty.
            if (!pngPathString.isEmpty()) {
                pngPathString = pngPathString.substring(0, pngPathString.length - 1)
            }
            var effectDescribe0 = effectDescribe.replace("\$PNG_COUNT\$", pngCountString)
            effectDescribe0 = effectDescribe0.replace("\$PNG_ARRAY_STRING\$", pngPathString)
            effectDescribe0 = effectDescribe0.replace("\$PNG_TIMEINTERVAL\$", Integer.toString(timeInterval))
            //是基于UUID替换所有引用UUID地方~~
            effectDescribe0 = effectDescribe0.replace("\$UUID\$", UUID.randomUUID().toString())
            fos = FileOutputStream(file)
            // Kotlin's toByteArray defaults to UTF-8, which matches the decode above.
            fos.write(effectDescribe0.toByteArray())
            fos.close()
        } catch (e: Exception) {
            throw e
        }
    }

    /**
     * Returns dirPath, "/" and the name of the first file ending in ".ofeffect", in listing order.
     * Returns null if the directory is missing or no file matches.
     */
    fun findEffectFile(dirPath: String): String? {
        val dir = File(dirPath)
        if (!dir.exists()) {
            // not exist, no effect file inside
            return null
        }
        val files = dir.listFiles()
        for (file in files) {
            if (file.name.endsWith(".ofeffect")) {
                return dirPath + "/" + file.name
            }
        }
        return null
    }

    /**
     * Runs after both success and failure events, and only when a filter config is pending. It
     * removes the watermark and saves the pre-sticker config as the draft filter, replacing the
     * one written in exportObservable. If the wrapper is null, pendingFilter is kept.
     */
    private fun removeWaterMaskInDraft() {
        MLog.info(TAG, "removeWaterMaskInDraft")
        if (!TextUtils.isEmpty(pendingFilter)) {
            if (effectHolder.videoFilterWrapper != null) {
                effectHolder.videoFilterWrapper.removeWaterMask(pendingFilter)

                val editPrivate = editDraftController.editPrivate
                editPrivate.filter = pendingFilter
                editDraftController.draftModel.updateEditPrivate(
                    editDraftController.draftId,
                    editPrivate
                )
                pendingFilter = ""
            }
        }
    }

    /**
     * Copies the exported dst file into the app data cache as yyyyMMdd-HHmmss.mp4 in US-locale
     * formatting. It opens the local video result screen on the main thread after the copy emits.
     */
    private fun launchExportResult(localVideo: LocalVideo) {
        val exposePrivate = localVideo.expose.target
        val file = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.DATA)
        val dir = file!!.absolutePath
        val formattedTime = SimpleDateFormat(
            "yyyyMMdd-HHmmss",
            Locale.US
        ).format(Date())
        val cacheFile = File("${dir}/${formattedTime}.mp4")

        // Posted before the copy starts.
        exportStateMutable.postValue(ExportState(2))

        copyVideoObservable(File(exposePrivate.dst), cacheFile)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                MLog.info(TAG, "Copy Video File Success!")
                Axis.getService(
                    IMaterialResultService::class.java
                )!!.launchLocalVideoResult(appContext, cacheFile.absolutePath, null)
            }, {
                MLog.warn(TAG, "Copy Video File Failed!", it)
            })
    }
}
