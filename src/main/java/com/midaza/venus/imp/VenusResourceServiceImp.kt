/*
 * Tracks the download and unzip state of model resources per type, keeping one VenusModelBean per
 * type in submittedVenusBeanMap and reporting loading, success and failure to registered listeners
 * whose validModelTypeList contains that type. init must run first, because it sets the context,
 * the downloader and network monitoring. startLoad picks types that are absent or failed, and
 * start then reconciles database and server models in groupVenusModelStatus on an IO coroutine,
 * unzips models already downloaded and downloads the rest. Download callbacks update the map, and
 * onSuccess unzips on IO and passes the result to the onCall methods on the main thread. Every put
 * into submittedVenusBeanMap happens while synchronized on this instance, the same lock that
 * guards groupDoing.
 */
package com.midaza.venus.imp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import androidx.room.Room
import com.dralavo.kt.download.DownloaderFacade
import com.dralavo.kt.download.FileCallback
import com.dralavo.kt.download.RequestResult
import com.bralevex.vfly.VenusResourceListener
import com.bralevex.vfly.VenusResourceService
import com.bralevex.vfly.bean.VenusModelBean
import com.bralevex.vfly.config.IVenusConfig
import com.midaza.venus.api.VenusResourceInternalApi
import com.midaza.venus.config.VenusConfigHolder
import com.midaza.venus.db.VenusModelDao
import com.midaza.venus.db.VenusModelDatabase
import com.midaza.venus.handler.DbVenusModelHandler
import com.midaza.venus.handler.ServerVenusModelHandler
import com.midaza.venus.handler.VenusModelUpdater
import com.midaza.venus.listener.AndroidNNetCallback
import com.midaza.venus.listener.NetworkMonitor
import com.midaza.venus.listener.NetworkReceiver
import com.midaza.venus.resource.VenusResourceUtils
import com.midaza.venus.resource.downloadModel
import com.midaza.venus.resource.runDownloadTask
import com.midaza.venus.bean.DownloadResult2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tv.athena.annotation.ProguardKeepClass
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.util.NetworkUtils
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Serves as the service implementation, as the connectivity broadcast receiver used below Android
 * N, as the network callback target and as the FileCallback passed to every model download, with
 * the VenusModelBean sent as the download tag.
 */
@ServiceRegister(serviceInterface = VenusResourceService::class)
@ProguardKeepClass
class VenusResourceServiceImp : BroadcastReceiver(), AndroidNNetCallback, VenusResourceService, FileCallback<RequestResult> {

    /**
     * Created in init from VenusConfigHolder.phpRetrofitEx, so it stays null when that holder
     * value is null.
     */
    private var venusResApi: VenusResourceInternalApi? = null

    private val TAG = "VenusServiceResImp"
    private var isDestroy: Boolean = false

    /**
     * Keyed by model type, holding the latest known bean for each type; the public getters expose
     * a bean only when its status is 15, or 17 when old models are allowed.
     */
    private val submittedVenusBeanMap: HashMap<String, VenusModelBean> = HashMap()
    /**
     * Lazy, so the Room database named venus_model is built on first use in groupVenusModelStatus,
     * after init has stored the config whose context it reads.
     */
    private val venusModelDao: VenusModelDao by lazy {
        val db = Room.databaseBuilder(VenusConfigHolder.context, VenusModelDatabase::class.java, "venus_model").build()
        db.getVenusModelDao()
    }
    private val serVenusModelHandler: ServerVenusModelHandler by lazy { ServerVenusModelHandler() }

    // Android N 以下的网络监听
    private var mNetReceiver: NetworkReceiver? = null

    /**
     * A snapshot taken in init and handed to the NetworkMonitor or NetworkReceiver constructor;
     * later connectivity changes do not update it here.
     */
    private var isWifi = false

    private var isMobile = false

    /**
     * A CopyOnWriteArrayList, so the forEach loops on download and main threads iterate a snapshot
     * while register and unRegister change the list.
     */
    internal var allVenusResourceListenerList: MutableList<VenusResourceListener> = CopyOnWriteArrayList()

    private var networkCallback: NetworkMonitor? = null

    /**
     * True while start is inside groupVenusModelStatus; startLoad reads it under the same lock and
     * only reports loading instead of starting a second pass.
     */
    private var groupDoing = false

    /**
     * Set in init; any method that reaches it before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    /**
     * 获取已解压完成的模型文件路径，isCompatibleOld 为 true 时待更新的旧模型也算在内
     */
    private fun getVenusModelHadLoadListInternal(isCompatibleOld: Boolean, vararg venusTypeAry: String): HashMap<String, Array<String>> {
        // Types that do not qualify are left out of the map rather than given empty arrays.
        // Example: with type a at status 15 and fileList [x.bin] and type b at status 17, passing
        // false returns only a, mapped to its model dir plus separator plus x.bin.
        val hadLoadMap = HashMap<String, Array<String>>()

        for (type in venusTypeAry) {
            val bean = submittedVenusBeanMap[type]
            // 15：解压完成，17：待更新
            if (bean != null && (bean.status == 15
                            || (bean.status == 17 && isCompatibleOld))
            ) {
                val paths = ArrayList<String>()
                val modelDir = VenusResourceUtils.getModelDir(context, bean)
                // A null fileList still puts the type in the map, with an empty path array.
                bean.fileList?.map {
                    paths.add(modelDir + File.separator + it)
                }
                hadLoadMap[type] = paths.toTypedArray()
            }
        }
        return hadLoadMap
    }

    private fun initNetWorkMonitor(context: Context) {
        // From Android N a ConnectivityManager network request is used; older versions register
        // this instance for CONNECTIVITY_ACTION, and onReceive forwards each broadcast to
        // mNetReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (connectivityManager != null) {
                try {
                    // The field is set before requestNetwork, so a failed request is only logged
                    // and onDestroy still attempts to unregister it inside its own try.
                    val networkCallback = NetworkMonitor(
                            context, this,
                            isWifi, isMobile)
                    this.networkCallback = networkCallback
                    connectivityManager.requestNetwork(NetworkRequest.Builder().build(), networkCallback)
                } catch (e: Exception) {
                    KLog.error("initNetWorkMonitor", e.toString())
                }

            }
        } else {
            mNetReceiver = NetworkReceiver(isWifi, isMobile)
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            context.registerReceiver(this, filter)
        }
    }

    /**
     * 是否为移动网络（非 WiFi）
     */
    private fun isMobile(networkUtils: NetworkUtils, context: Context): Boolean {
        // Network type 1 counts as WiFi here, the same test init uses for isWifi; an available
        // network that is not WiFi counts as mobile.
        val wifi = NetworkUtils.getNetworkType(context) == 1
        return networkUtils.isNetworkAvailable(context) && !wifi
    }


    /**
     * Acts on the bean passed in, and only when its zipUrl matches the result, its md5 equals the
     * name getFileName derives from the zip path and its version equals the unzip dir name;
     * results for another version of the model are ignored.
     */
    internal fun onCallDownloadFail(bean: VenusModelBean?, downloadResult: DownloadResult2) {
        printThreadName("onCallDownloadFail")

        val downloadedZipFileName = VenusResourceUtils.getFileName(downloadResult.zipFilePath)
        val unzipedDirName = VenusResourceUtils.getFileNameOfDir(downloadResult.venusFileDir)
        bean?.let { curVenusModelMap ->
            if (curVenusModelMap.zipUrl == downloadResult.zipUrl &&
                    curVenusModelMap.md5 == downloadedZipFileName && curVenusModelMap.version == unzipedDirName) {

                curVenusModelMap.status = downloadResult.status
                KLog.error(TAG, downloadResult.error.toString() + ":curVenusModelMap.onCallDownloadFail :" + curVenusModelMap)
                // The bean is put back into the map so later startLoad calls see the failure
                // status and can retry the type.
                updateSubmittedVenusMap(curVenusModelMap)
                allVenusResourceListenerList.forEach { venusResListener ->
                    if (venusResListener.validModelTypeList()?.contains(curVenusModelMap.type) == true) {
                        venusResListener.onSingleVenusFail(curVenusModelMap.type, downloadResult.error)
                    }
                }
            }
        }
    }

    /**
     * Unlike the other result handlers, this reads the entry from submittedVenusBeanMap by the
     * result's type instead of using the bean argument, and puts that entry back under the lock
     * whether or not the version check matched.
     */
    private fun onCallDownloadSuccess(bean: VenusModelBean?, downloadResult: DownloadResult2) {
        val zipFileName = VenusResourceUtils.getFileName(downloadResult.zipFilePath)
        val modelDirName = VenusResourceUtils.getFileNameOfDir(downloadResult.venusFileDir)


        val curVenusModelMap = submittedVenusBeanMap[downloadResult.venusType]
        if (curVenusModelMap != null && curVenusModelMap.zipUrl == downloadResult.zipUrl &&
                curVenusModelMap.md5 == zipFileName && curVenusModelMap.version == modelDirName) {
            curVenusModelMap.status = downloadResult.status
            curVenusModelMap.progress = downloadResult.progress

            KLog.debug(TAG, "submittedVenusBeanMap.onCallDownloadSuccess : $curVenusModelMap")

        }
        curVenusModelMap?.let {
            synchronized(this@VenusResourceServiceImp) {
                submittedVenusBeanMap[downloadResult.venusType] = it
            }
        }

    }


    /**
     * 下载成功后开始解压
     */
    internal fun onCallStartUnzip(bean: VenusModelBean?, downloadResult: DownloadResult2) {
        printThreadName("onCallStartUnzip")
        // 11：开始解压
        downloadResult.status = 11
        downloadResult.progress = 0.88f
        val zipFileName = VenusResourceUtils.getFileName(downloadResult.zipFilePath)
        val modelFileName = VenusResourceUtils.getFileNameOfDir(downloadResult.venusFileDir)

        val curVenusModelMap = submittedVenusBeanMap[downloadResult.venusType]
        curVenusModelMap?.let {
            if (it.zipUrl == downloadResult.zipUrl &&
                    it.md5 == zipFileName && it.version == modelFileName) {

                it.status = downloadResult.status
                it.progress = downloadResult.progress

                // Listener calls are posted to the main thread, while the status change happens on
                // the calling IO thread.
                GlobalScope.launch(Dispatchers.Main) {
                    allVenusResourceListenerList.forEach { venusResListener ->
                        if (venusResListener.validModelTypeList()?.contains(it.type) == true) {
                            venusResListener.onSingleVenusLoading(it.type, it.progress)
                        }
                    }
                }
            }
        }
    }

    internal fun onCallUnzipFail(bean: VenusModelBean?, downloadResult: DownloadResult2) {
        printThreadName("onCallUnzipFail")

        val downloadedZipFileName = VenusResourceUtils.getFileName(downloadResult.zipFilePath)
        val unzipedDirName = VenusResourceUtils.getFileNameOfDir(downloadResult.venusFileDir)

        // Mutates the map's own entry, so the new status is visible through the map without
        // another put.
        val curVenusModelMap = submittedVenusBeanMap[downloadResult.venusType]
        curVenusModelMap?.let {
            if (curVenusModelMap.zipUrl == downloadResult.zipUrl &&
                    curVenusModelMap.md5 == downloadedZipFileName && curVenusModelMap.version == unzipedDirName) {

                curVenusModelMap.status = downloadResult.status
                curVenusModelMap.progress = downloadResult.progress

                KLog.error(TAG, downloadResult.error.toString() + ", curVenusModelMap.onCallUnzipFail :" + curVenusModelMap)

                allVenusResourceListenerList.forEach { venusResListener ->
                    if (venusResListener.validModelTypeList()?.contains(curVenusModelMap.type) == true) {
                        venusResListener.onSingleVenusFail(curVenusModelMap.type, downloadResult.error)
                    }
                }
            }
        }
    }

    /**
     * 异步模型处理结果
     */
    internal fun onCallUnzipSuccess(bean: VenusModelBean?, downloadResult: DownloadResult2) {
        printThreadName("onCallUnzipSuccess")

        val downloadedZipFileName = VenusResourceUtils.getFileName(downloadResult.zipFilePath)
        val unzipedDirName = VenusResourceUtils.getFileNameOfDir(downloadResult.venusFileDir)
        // The version check uses the bean passed in, which in onSuccess is the download tag.
        bean?.let { curVenusModelMap ->

            if (curVenusModelMap.zipUrl == downloadResult.zipUrl &&
                    curVenusModelMap.md5 == downloadedZipFileName && curVenusModelMap.version == unzipedDirName) {

                // Success needs both the unzip result and isModelUnzipped; status comes from the
                // result, which is 15 on this path, and progress becomes 1.0.
                if (VenusResourceUtils.isModelUnzipped(context, curVenusModelMap)) {// 解压后的文件与下发的文件名列表一致
                    curVenusModelMap.status = downloadResult.status
                    curVenusModelMap.progress = 1.0f
                    KLog.debug(TAG, "curVenusModelMap.onCallUnzipSuccess : $curVenusModelMap")

                    allVenusResourceListenerList.forEach { venusResListener ->
                        if (venusResListener.validModelTypeList()?.contains(curVenusModelMap.type) == true) {
                            // Paths are read from submittedVenusBeanMap, not from this bean, so a
                            // listener gets file paths only when the map's entry for the type has
                            // status 15; otherwise it gets an empty array.
                            val loadedModels = getVenusModelHadLoadListInternal(false, curVenusModelMap.type)
                            venusResListener.onSingleVenusSuccess(curVenusModelMap.type, loadedModels[curVenusModelMap.type] ?: emptyArray())
                        }
                    }

                } else {
                    // A file list mismatch is reported as a failure with status -1, and the
                    // progress from the result is kept.
                    curVenusModelMap.status = -1
                    curVenusModelMap.progress = downloadResult.progress
                    KLog.error(TAG, "下载解压后下发的文件名列表和解压后的文件名不一致 curVenusModelMap.onCallUnzipFail : $curVenusModelMap")
                    allVenusResourceListenerList.forEach { venusResListener: VenusResourceListener ->
                        if (venusResListener.validModelTypeList()?.contains(curVenusModelMap.type) == true) {
                            venusResListener.onSingleVenusFail(curVenusModelMap.type, Exception("下载解压后下发的文件名列表和解压后的文件名不一致"))
                        }
                    }
                }
            }
        }
    }

    private fun printThreadName(methodName: String) {
        KLog.debug(TAG, "method:$methodName, threadName: ${Thread.currentThread().name}")
    }

    /**
     * Order matters: grouping first, so each bean lands in exactly one list, then unzips of models
     * already downloaded, then new downloads and then updates.
     */
    private fun start(vararg venusTypeAry: String) {
        GlobalScope.launch(
                context = Dispatchers.IO
        ) {
            val venusGroupStatusDownload = ArrayList<VenusModelBean>()
            val venusGroupStatusUnzip = ArrayList<VenusModelBean>()
            val venusGroupStatusNeedUpdate = ArrayList<VenusModelBean>()

            synchronized(this@VenusResourceServiceImp) {
                groupDoing = true
            }

            groupVenusModelStatus(venusTypeAry, venusGroupStatusDownload, venusGroupStatusUnzip, venusGroupStatusNeedUpdate)

            synchronized(this@VenusResourceServiceImp) {
                groupDoing = false
            }

            // unzipVenusModel suspends for each bean in turn, so no download in this pass starts
            // until every pending unzip has finished.
            unzipVenusModel(venusGroupStatusUnzip)

            startDownload(venusGroupStatusDownload, this@VenusResourceServiceImp)
            startDownload(venusGroupStatusNeedUpdate, this@VenusResourceServiceImp)
        }
    }

    /**
     * Status 3 is published in the map before the download is queued, so readers see the model as
     * in progress; the bean itself is the download tag that returns in onStart, onLoading,
     * onSuccess and onFailure.
     */
    private fun startDownload(venusModelBean: VenusModelBean, callback: FileCallback<RequestResult>) {
        val zipUrl = venusModelBean.zipUrl

        val modelDir = VenusResourceUtils.getModelZipDir(context, venusModelBean)
        // 3：开始下载
        venusModelBean.status = 3

        updateSubmittedVenusMap(venusModelBean)

        DownloaderFacade.download(venusModelBean, zipUrl, modelDir, callback)
    }

    /**
     * A null bean is ignored; otherwise any existing entry for the same type is replaced.
     */
    private fun updateSubmittedVenusMap(venusModelBean: VenusModelBean?) {
        synchronized(this@VenusResourceServiceImp) {
            venusModelBean?.let { mVenusModelBean -> submittedVenusBeanMap[mVenusModelBean.type] = mVenusModelBean }
        }
    }

    /**
     * A model awaiting update (17) returns null here, although getVenusModelHadLoad still returns
     * its file paths.
     */
    override fun getVenusModelBean(venusType: String): VenusModelBean? {
        val venusBean = submittedVenusBeanMap[venusType]
        return if (venusBean?.status == 15) {
            venusBean
        } else {
            null
        }
    }

    override fun getVenusModelHadLoad(venusType: String): Array<String>? {
        val venusModelBeanListMap = getVenusModelHadLoadListInternal(true, venusType)
        return venusModelBeanListMap[venusType]
    }

    override fun getVenusModelHadLoadList(vararg venusTypeAry: String): HashMap<String, Array<String>> {
        return getVenusModelHadLoadListInternal(true, *venusTypeAry)
    }

    /**
     * True only when every requested type has a status 15 or 17 entry. Passing the same type twice
     * gives size 2 against a map size of 1, so the result is false; passing no types gives 0 equal
     * to 0, so it is true.
     */
    override fun isHadLoadListSuccess(vararg venusTypeAry: String): Boolean {
        val venusModelBeanListMap = getVenusModelHadLoadList(*venusTypeAry)
        return venusTypeAry.size == venusModelBeanListMap.size
    }

    /**
     *  异步处理，没次都先更新下模型状态，然后根据模型状态再做操作...
     */
    internal suspend fun groupVenusModelStatus(venusTypeAry: Array<out String>, modelToDownloadList: ArrayList<VenusModelBean>,
                                               modelToUnZipList: ArrayList<VenusModelBean>, modelToUpdateList: ArrayList<VenusModelBean>) {
        // Syncs local models from the database, loads the server list, applies updates, then sorts
        // each requested type by status into the three caller-owned lists; types missing from the
        // current models land in no list.
        printThreadName("groupVenusModelStatus")

        val dbVenusModelHandler = DbVenusModelHandler(venusModelDao)
        val oldVenusModelMapInDb = dbVenusModelHandler.initAndSyncLocalModels()

        val serVenusModelHandler = serVenusModelHandler
        val newVenusModelMapInServer = serVenusModelHandler.loadServerVenusModel()

        val venusModelUpdater = VenusModelUpdater(venusModelDao)
        venusModelUpdater.applyModelUpdates(oldVenusModelMapInDb, newVenusModelMapInServer)
        val curVenusModelMap = venusModelUpdater.getCurrentModels()

        val venusModelNeedUpdate = venusModelUpdater.getPendingModels()//需要更新的map

        for (venusType in venusTypeAry) {
            val modelBeanTmp = curVenusModelMap?.get(venusType)
            if (modelBeanTmp != null) {
                when (modelBeanTmp.status) {
                    // 异常、下载失败：重新下载
                    -1, 7 -> {
                        KLog.debug(TAG, "开始下载:$modelBeanTmp")
                        // Progress restarts at 0 because the model is downloaded again from the
                        // start.
                        modelBeanTmp.progress = 0f
                        modelToDownloadList.add(modelBeanTmp)
                    }

                    // 已下载待解压、解压失败：重新解压
                    9, 13 -> {
                        // 0.85 is the same progress onSuccess reports once a download is complete.
                        modelBeanTmp.progress = 0.85f
                        modelToUnZipList.add(modelBeanTmp)
                        KLog.debug(TAG, "已下载开始解压:$modelBeanTmp")
                    }

                    // 已解压完成：有新版本时标记为待更新（17）
                    15 -> {
                        // The pending update map must both contain the type and hold a non-null
                        // value for it.
                        if (venusModelNeedUpdate != null && venusModelNeedUpdate.containsKey(modelBeanTmp.type) &&
                                venusModelNeedUpdate[modelBeanTmp.type] != null) {
                            // The bean goes to the update list, which start downloads with
                            // startDownload, setting it to status 3 and putting it in the map.
                            modelBeanTmp.status = 17
                            modelToUpdateList.add(modelBeanTmp)
                        } else {
                            updateSubmittedVenusMap(modelBeanTmp)
                        }
                    }
                    else -> {
                        KLog.debug(TAG, "groupVenusModelStatus, model status:" + modelBeanTmp.status)
                        updateSubmittedVenusMap(modelBeanTmp)
                    }
                }
            }
        }
    }

    /**
     * The config is stored before anything else, because the lazy database reads its context; the
     * context field is set before the network checks that use it.
     */
    override fun init(config: IVenusConfig) {
        VenusConfigHolder.setConfig(config)

        DownloaderFacade.init(config.context)
        DownloaderFacade.setDebug(config.logPrintEnable())

        // 设置用户自定义的OkHttpClient
        DownloaderFacade.setClient(config.okHttpClient)

        venusResApi = VenusConfigHolder.phpRetrofitEx?.create(VenusResourceInternalApi::class.java)

        this.context = config.context

        isWifi = NetworkUtils.getNetworkType(context) == 1
        isMobile = isMobile(NetworkUtils, context)

        initNetWorkMonitor(context)

        VenusResourceUtils.registerConfigCallbacks()
    }

    /**
     * Used only on the pre-N path, where init registers this instance for connectivity broadcasts.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        mNetReceiver?.onReceive(context, intent)
    }

    /**
     * These network callbacks take no action.
     */
    override fun onAvailable(network: Network?) {
    }

    override fun onLosing(network: Network?, maxMsToLive: Int) {
    }

    override fun onLost(network: Network?) {
    }

    /**
     * A null tag is ignored; any other tag must be a VenusModelBean, or the cast throws.
     */
    override fun onStart(tag: Any?) {
        printThreadName("download onStart")

        if (tag == null) {
            return
        }

        val venusModelBean = tag as VenusModelBean
        // Updates the map's entry for the type, not the tag object.
        submittedVenusBeanMap[venusModelBean.type]?.let {
            it.status = 3
        }
    }

    /**
     * Status 7 is stored in the map without calling listeners; a later startLoad sees 7 and sends
     * the type back through start.
     */
    override fun onFailure(tag: Any?, result: RequestResult) {
        KLog.debug(TAG, result.error.toString())
        if (tag is VenusModelBean) {
            val venusModelBean = tag

            // 7：下载失败
            venusModelBean.status = 7
            updateSubmittedVenusMap(venusModelBean)
        }
    }

    override fun onLoading(tag: Any?, venusResult: RequestResult) {
        printThreadName("download onLoading")
        KLog.debug(TAG, "downloading progress: " + venusResult.progress + "/" + venusResult.total)

        if (tag == null) {
            return
        }

        // A null tag is ignored; any other tag must be a VenusModelBean, or the cast throws.
        val venusModelBean = tag as VenusModelBean
        val downloadedZipFileName: String? = venusResult.filePath?.let { VenusResourceUtils.getFileName(it) }
        // The version is compared with the name of the model dir derived from the bean, not with a
        // path from the download result.
        val unzipedDirName = VenusResourceUtils.getFileNameOfDir(VenusResourceUtils.getModelDir(context, venusModelBean))
        if (venusModelBean.zipUrl == venusResult.url && venusModelBean.md5 == downloadedZipFileName && venusModelBean.version == unzipedDirName) {
            venusModelBean.status = venusResult.status
            // Example: progress 512 of total 2048 gives 0.25; a total of 0 gives 0 and avoids
            // dividing by zero.
            venusModelBean.progress = if (venusResult.total > 0) venusResult.progress.toFloat() / venusResult.total else 0f

            allVenusResourceListenerList.forEach { venusResListener ->
                if (venusResListener.validModelTypeList()?.contains(venusModelBean.type) == true) {
                    venusResListener.onSingleVenusLoading(venusModelBean.type, venusModelBean.progress)
                }
            }
        }
    }

    /**
     * 1、客户端对加载成功的模型进行解压
     */
    override fun onSuccess(tag: Any?, result: RequestResult) {
        // The tag must be a VenusModelBean, or the cast throws; paths are derived from the bean,
        // not from the download result.
        val venusModelBean = tag as VenusModelBean
        val venusType = venusModelBean.type
        val zipUrl = venusModelBean.zipUrl

        val zipFilePath = VenusResourceUtils.getModelZipDir(context, venusModelBean)

        val venusFileDir = VenusResourceUtils.getModelDir(context, venusModelBean)

        KLog.debug(TAG, "venusFilesDir:$venusFileDir")

        // 9：下载完成待解压
        onCallDownloadSuccess(venusModelBean, DownloadResult2(zipFilePath, venusFileDir, venusType, zipUrl, 9, 0.85f))

        // The unzip runs on IO and its result is handled on the main thread; a null result from
        // runDownloadTask changes nothing.
        GlobalScope.launch(Dispatchers.IO) {
            onCallStartUnzip(venusModelBean, DownloadResult2(zipFilePath, venusFileDir, venusType, zipUrl, 11, 0.85f))

            val downloadResult = runDownloadTask(zipFilePath, venusFileDir, venusType, zipUrl, 0.85f)

            launch(Dispatchers.Main) {
                if (downloadResult != null) {
                    // Statuses other than 15, 13 and 7 are ignored.
                    when (downloadResult.status) {
                        15 -> {
                            // 0.97 is the progress kept if onCallUnzipSuccess then finds a file
                            // list mismatch; a full match raises it to 1.0.
                            downloadResult.progress = 0.97f
                            onCallUnzipSuccess(venusModelBean, downloadResult)
                        }
                        13 -> onCallUnzipFail(venusModelBean, downloadResult)
                        7 -> onCallDownloadFail(venusModelBean, downloadResult)
                    }
                }
            }
        }
    }

    /**
     * Runs on the caller's coroutine, one bean at a time; a null result leaves the bean at status
     * 11 in the map.
     */
    internal suspend fun unzipVenusModel(venusModelList: List<VenusModelBean>) {
        venusModelList.map { it ->

            it.status = 11
            updateSubmittedVenusMap(it)

            val result = downloadModel(context, it)
            result?.let { res ->
                it.progress = res.progress
                it.status = res.status

                updateSubmittedVenusMap(it)
            }
        }
    }

    private fun startDownload(venusModelList: List<VenusModelBean>, callback: FileCallback<RequestResult>) {
        venusModelList.map {
            KLog.debug(TAG, "startLoad加载:$it")
            startDownload(it, callback)
        }
    }

    /**
     * Each listener is unregistered only if it was set, inside try so a failure is just logged;
     * both fields are then cleared, so a second call does nothing.
     */
    override fun onDestroy() {
        if (mNetReceiver != null) {
            try {
                context.unregisterReceiver(this)
            } catch (e: Exception) {
                KLog.error("onDestroy", e.toString())
            }
            mNetReceiver = null
        }
        networkCallback?.let { callback ->
            try {
                (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.unregisterNetworkCallback(callback)
            } catch (e: Exception) {
                KLog.error("onDestroy", e.toString())
            }
            networkCallback = null
        }
    }

    /**
     * Checks for duplicates while holding the list's lock, so registering the same listener twice
     * adds it once; null is ignored.
     */
    override fun register(venusResourceListener: VenusResourceListener?) {
        if (venusResourceListener != null) {
            synchronized(allVenusResourceListenerList) {
                if (!allVenusResourceListenerList.contains(venusResourceListener)) {
                    allVenusResourceListenerList.add(venusResourceListener)
                }
            }
        }
    }

    /**
     * Holds the instance lock for the whole check, the lock also held around groupDoing and map
     * puts. A type is selected when it has no entry or its status is 7 or 13. Example:
     * startLoad(a, b) with a at 15 and b absent calls start(b) only.
     */
    override fun startLoad(vararg venusTypeAry: String) {
        synchronized(this) {
            val venusModelToDownload = ArrayList<String>()
            venusTypeAry.map { itModelType ->
                val venusModelBeanTemp = submittedVenusBeanMap[itModelType]
                if (venusModelBeanTemp == null ||
                        7 == venusModelBeanTemp.status ||
                        7 == venusModelBeanTemp.status ||
                        13 == venusModelBeanTemp.status) {
                    venusModelToDownload.add(itModelType)
                }
            }

            // With an empty map every requested type is already selected, so the isEmpty test
            // changes the outcome only when no types are passed; then start runs with none and
            // only the database and server sync happens.
            if (venusModelToDownload.isNotEmpty() || submittedVenusBeanMap.isEmpty()) {
                if (groupDoing) {
                    // While grouping runs, every requested type, not only the selected ones, is
                    // reported as loading at 0 and no new pass starts.
                    val toIterator = venusTypeAry.iterator()
                    //正在分组状态
                    while (toIterator.hasNext()) {
                        val venusType = toIterator.next()
                        allVenusResourceListenerList.map { venusResListener ->
                            if (venusResListener.validModelTypeList()?.contains(venusType) == true) {
                                venusResListener.onSingleVenusLoading(venusType, 0f)
                            }
                        }
                    }
                } else {
                    val venusTypeAryToDownload = venusModelToDownload.toTypedArray()

                    start(*venusTypeAryToDownload)
                }
            } else {
                KLog.debug(TAG, "本次没有需要下载更新的模型～")
            }
        }
    }

    /**
     * Null is ignored; the lock on the list matches register, so the contains check and removal
     * happen together.
     */
    override fun unRegister(venusResourceListener: VenusResourceListener?) {
        if (venusResourceListener != null) {
            synchronized(allVenusResourceListenerList) {
                if (allVenusResourceListenerList.contains(venusResourceListener)) {
                    allVenusResourceListenerList.remove(venusResourceListener)
                }
            }
        }
    }

}
