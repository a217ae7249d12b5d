/*
 * Loads the effect categories for one source URL and category type, turns them into local items
 * that carry a download state, and downloads, verifies and unzips single effects on request.
 * setEffectSource or loadIfNotLoading starts a load on the io scheduler; the result replaces the
 * shared categories list on the main thread, and progress is reported as codes in loadState.
 * downloadEffect passes an item through DebugItemPreparer, FailedStateResetter and
 * LocalZipChecker, downloads it if still needed, unzips it at state 3 and posts it to updatedItem.
 * leaveCategory saves per-category state, cancels running work and resets unfinished items.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.os.Looper
import android.os.Parcelable
import android.util.ArrayMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bi.basesdk.util.FileUtil2
import com.bi.basesdk.util.StringUtils2
import com.bi.minivideo.abtestconfig.AbTestConfig
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.edit.model.EffectCategory
import com.bi.minivideo.main.camera.edit.model.EffectItem
import com.bi.minivideo.main.camera.edit.model.EffectItemExtJson
import com.bi.minivideo.main.camera.edit.model.LocalEffectCategory
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem
import com.bi.minivideo.main.camera.edit.repo.EffectRepository
import com.bi.minivideo.storage.AppFileStorage
import com.bi.minivideo.utils.ConfigUtil
import com.google.common.io.Files
import com.yy.mobile.http.download.DownloadMgr
import com.yy.mobile.util.MD5Utils
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.pref.CommonPref
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File

class EffectBrushViewModel(context: Application) : AndroidViewModel(context) {

    companion object {
        const val TAG = "EffectBrushViewModel"
    }

    /**
     * Subscription of the latest load; disposed before a new load starts, when leaving a category
     * while it runs, and in onCleared, so only the newest result reaches categories.
     */
    private var loadDisposable: Disposable? = null
    /**
     * Together with categoryType this identifies the current source; setEffectSource reloads only
     * when either one changes.
     */
    private var effectUrl = ""
    /**
     * Selects the A/B config value sent to the repository through abConfigValue; any type other
     * than 1, 2 or 4 sends 0.
     */
    private var categoryType = 0

    /**
     * Load progress codes: 1 while loading, 4 on a non-empty result, 5 with a message on an empty
     * or failed result, and 0 when leaveCategory cuts a load off.
     */
    val loadState = MutableLiveData<ActionResult>()
    /**
     * Holds the categories of the latest successful load; the list is cleared and refilled on the
     * main thread, never reassigned.
     */
    val categories = ArrayList<LocalEffectCategory>()
    /**
     * Holds download subscriptions; leaveCategory replaces it with a new one because a disposed
     * CompositeDisposable immediately disposes anything added to it later.
     */
    private var disposables = CompositeDisposable()
    /**
     * Receives every item whose download or unzip state changed; notifyItemUpdated always sets it
     * on the main thread.
     */
    val updatedItem = MutableLiveData<LocalEffectItem?>()

    /**
     * Parcelable saved by leaveCategory under a category key and returned by getSavedState; null
     * when nothing was saved.
     */
    private val savedStates = ArrayMap<Int, Parcelable?>()


    /**
     * 根据分类类型取abconfig的id
     */
    private val abConfigValue: Int
        get() = when (categoryType) {
            1 -> AbTestConfig.getNewTabConfig()
            2 -> AbTestConfig.getRecommendTabConfig()
            4 -> AbTestConfig.getGeneralTabConfig()
            else -> 0
        }

    /**
     * Starts a fresh load of the current source, cancelling any load still running.
     */
    private fun loadEffectData() {

        if (loadDisposable != null && loadDisposable?.isDisposed != true) {
            loadDisposable?.dispose()
        }

        MLog.info(TAG, "Load %s Effect Data Start!", categoryType)
        // 1: 加载中
        loadState.value = ActionResult(1L, 0)
        // Read once here, so the request uses the category type that is current when the load
        // starts.
        val abconfig = abConfigValue


        /*
       * 1.先获取后端配置的数据，
       * 2.缓存到本地的icon数据，设置状态
       */


        loadDisposable = EffectRepository.getInstance().loadMagicData(effectUrl, abconfig)
            .map {
                // Runs on the io scheduler: builds local items, drops unsupported items and empty
                // categories, and hashes any zips already on disk.
                convertToLocalCategories(it.data)
            }
            .doOnNext {
                //添加调试数据到列表
                if (it.isNotEmpty()) {
                    // The debug entry can only go at the front of the first category; with no
                    // categories it is not added.
                    addDebugEffect(it[0])
                }
                for (category in it) {
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                categories?.clear()
                categories?.addAll(it)
                if (categories.isEmpty()) {
                    // An empty result is reported with state 5 and an empty-data message, which
                    // lets loadIfNotLoading try again.
                    loadState.value = ActionResult(5L, R.string.str_null_data)
                } else {
                    loadState.value = ActionResult(4L, 0)
                }

                MLog.info(TAG, "Load %s Effect Data Success! Count: %s", categoryType, it.size)
            }, Consumer {
                // Any error in the chain ends in state 5 with a retry prompt; categories keeps its
                // previous content.
                loadState.value = ActionResult(5L, R.string.no_data_click_refresh)
                MLog.error(TAG, "Load %s Effect Data Failed!", it, categoryType)
            })


    }

    fun loadIfNotLoading() {
        val value = loadState.value
        // Skips only while a load is running (1) or has succeeded (4); null, 0 and 5 all start a
        // new load.
        if (value == null || (value.state != 1L && value.state != 4L)) {
            loadEffectData()
        } else {
            MLog.info(TAG, "is loading Effect Data! Skip")
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
        loadDisposable?.dispose()
    }

    /**
     * 预加载预览图
     *
     * @param categoryType 列表中分类的索引
     */
    @SuppressLint("CheckResult")
    private fun prefetchCategoryIcons(categoryType: Int) {
        // The parameter is used as an index into categories; out-of-range values do nothing. Item
        // states are reset on the io scheduler without notifying observers.
        if (categoryType < categories.size && categoryType >= 0) {
            Observable.just(categories[categoryType].icons)
                .flatMapIterable<LocalEffectItem>(Function { it -> it })
                .doOnNext { this.refreshItemState(it) }
                .toList()
                .subscribeOn(Schedulers.io())
                .subscribe(
                    Consumer { MLog.info(TAG, "Refresh Item State ") },
                    Consumer { MLog.warn(TAG, "Refresh Item State Failed", it) })
        }
    }

    fun getSavedState(categoryType: Int): Parcelable? {
        return savedStates[categoryType]
    }

    /**
     * 更新item的状态，主要是debug类型的
     * @param item item对象
     */
    private fun refreshItemState(item: LocalEffectItem) {

        // Debug items are marked ready the same way DebugItemPreparer does.
        if (item.isDebug) {
            item.state = 3
            item.downloadPercent = 100
            item.zipPath = AppFileStorage.getEffectDir() + File.separator + "debug"
        } else if (item.state <= 2) {
            // 未下载完成的恢复为初始状态
            item.state = 0
            // States 1 and 2 belong to downloads that leaveCategory has just cancelled, so they go
            // back to 0; items in later states keep theirs.
            MLog.info(TAG, "Refresh Item State  md5: %s", item.info.md5)
        }

    }

    private fun notifyItemUpdated(item: LocalEffectItem) {
        // LiveData.value may only be set on the main thread, so a call from another thread, such
        // as the io thread in downloadEffect, re-posts itself there.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            MLog.info(TAG, "update Effect MD5:%s State:%s  ", item.info.md5, item.state)
            updatedItem.value = item
        } else {
            YYTaskExecutor.postToMainThread({
                notifyItemUpdated(item)
            })
        }
    }

    fun setEffectSource(categoryType: Int, effectUrl: String) {
        // The same URL and type means no reload even after a failed load; only loadIfNotLoading
        // retries it.
        if (this.effectUrl == effectUrl && categoryType == this.categoryType) {
            MLog.info(TAG, "Data No Changed")

        } else {
            this.effectUrl = effectUrl
            this.categoryType = categoryType
            loadEffectData()
        }

    }

    /**
     * Unzips the zip into a sibling folder named after the md5 (for example effect/12/abc.zip goes
     * to effect/12/abc), then searches that tree breadth-first for the engine and UI config files
     * and records their paths. Debug items skip unzipping and search their zipPath, which is a
     * folder.
     */
    private fun unzipEffect(productInfo: LocalEffectItem) {
        var effectDir: String?
        MLog.info(TAG, "unzipEffect begin zipPath" + productInfo.zipPath)
        if (productInfo.isDebug) {
            effectDir = productInfo.zipPath
        } else {
            // 解压zip，4: 解压中
            productInfo.state = 4

            effectDir = File(productInfo.zipPath).parent + File.separator + productInfo.info.md5
            val nZipFileCount = FileUtil2.unzipFile(productInfo.zipPath, effectDir)

            // A count of zero or less means nothing was extracted; the item is marked failed (6)
            // and no paths are set.
            if (nZipFileCount <= 0) {
                MLog.error(TAG, "unzipEffect unZip zipPath=" + productInfo.zipPath + "nZipFileCount=" + nZipFileCount)
                productInfo.state = 6
                return
            }
        }
        val file = File(effectDir)
        var foi: File? = null//特效引擎配置
        var uiFile: File? = null//动效 UI配置文件

        // uiinfo.conf

        val files = Files.fileTraverser().breadthFirst(file)
        // The search stops once both files are found; until then a later .ofeffect match replaces
        // an earlier one.
        for (f in files) {
            if (f.isFile) {
                val name = f.name
                if (name.contains(".ofeffect")) {
                    foi = f
                }
                if ("uiinfo.conf" == f.name) {
                    uiFile = f
                }
                if (foi != null && uiFile != null) {
                    break
                }
            }
        }

        // Without an engine config effectPath is left empty, but the item still reaches state 5
        // below.
        if (foi != null && foi.exists()) {
            productInfo.unzipPath = effectDir
            productInfo.effectPath = foi.absolutePath
            // hasSound is true for only two operationType values.
            productInfo.hasSound = "6" == productInfo.info.operationType || "7" == productInfo.info.operationType
        } else {
            MLog.error(TAG, "effect file not found [id:%d]", productInfo.info.id)
            productInfo.effectPath = ""
        }
        if (uiFile != null && uiFile.exists()) {
            productInfo.uiConfigPath = uiFile.absolutePath
        } else {
            MLog.warn(TAG, "uiconfig file not found")
        }
        // 5: 解压完成
        productInfo.state = 5

        MLog.info(TAG, "Prepared Effect ID: %s MD5: %s", productInfo.info.id, productInfo.info.md5)
    }

    /**
     * Saves the list state of the category being left, stops its downloads and any running load,
     * and then resets the item states of the category at that index.
     */
    fun leaveCategory(categoryType: Int, savedState: Parcelable) {
        savedStates[categoryType] = savedState
        MLog.info(TAG, "Leave Tab Category:")

        disposables.dispose()
        disposables = CompositeDisposable()

        if (loadDisposable != null && loadDisposable?.isDisposed != true) {
            //正在加载的时候切换就要立马停止
            loadDisposable?.dispose()
            // Resetting to 0 lets loadIfNotLoading start again; left at 1, it would skip every
            // later load.
            loadState.value = ActionResult(0L, 0)
        }

        prefetchCategoryIcons(categoryType)
    }

    fun getIcons(categoryType: Int): MutableList<LocalEffectItem> {
        // Throws IndexOutOfBoundsException when categoryType is not a valid index, for example
        // before the first load has finished.
        return categories[categoryType].icons
    }


    /**
     * Debug特效，放到最前面
     */
    private fun addDebugEffect(localEffectCategory: LocalEffectCategory) {
        val openDebug = CommonPref.instance().getBoolean("conf_key_switch", false)
        val debugEffectPath = AppFileStorage.getEffectDir() + File.separator + "debug"
        val file = File(debugEffectPath)
        // Added only when the preference switch is on and the debug folder exists and has at least
        // one entry.
        if (openDebug && file.exists() && file.listFiles().isNotEmpty()) {
            val item = LocalEffectItem()
            item.isDebug = true

            var info = EffectItem()
            info.thumb = "file:///android_asset/of_debug_local_effect.png"
            info.name = "调试特效"
            item.info = info

            localEffectCategory.icons.add(0, item)
        } else {
            MLog.warn(TAG, "no debug effect")
        }
    }

    /**
     * 转换为本地分类，并过滤掉设备不支持的特效
     */
    private fun convertToLocalCategories(categories: List<EffectCategory>): List<LocalEffectCategory> {

        val list = ArrayList<LocalEffectCategory>()
        for (category in categories) {
            val localEffectCategory = LocalEffectCategory()
            localEffectCategory.category = category
            for (item in category.icons) {
                val localEffectItem = LocalEffectItem()
                localEffectItem.info = item
                localEffectItem.categoryId = category.id

                // Items without ext JSON count as supported, see isDeviceSupported.
                if (!isDeviceSupported(localEffectItem.getEffectItemExtJson())) {
                    MLog.debug(TAG, "covertLocalEffectList is not DeviceSupport localEffectItem=%s", localEffectItem)
                    continue
                } else {
                    val path =
                        AppFileStorage.getEffectDir() + File.separator + localEffectItem.info.id + File.separator + localEffectItem.info.md5 + ".zip"
                    val file = File(path)
                    // Where the download goes (and is looked for) when it is not there yet.
                    localEffectItem.zipPath = file.path

                    // The hash is compared, not only existence, so a partial or corrupt file is
                    // not treated as downloaded.
                    if (file.exists() && MD5Utils.fileMd5(file) == localEffectItem.info.md5) {
                        // 3: 已下载
                        localEffectItem.state = 3
                        localEffectItem.unzipPath =
                                AppFileStorage.getEffectDir() + File.separator + localEffectItem.info.id + File.separator + localEffectItem.info.md5
                    }

                    localEffectCategory.icons.add(localEffectItem)
                }
            }
            // Categories left with no supported items are dropped.
            if (localEffectCategory.icons.isEmpty()) {
                continue
            } else
                list.add(localEffectCategory)
        }
        return list
    }


    /**
     *  下载过程
     * 1.获取数据判断本地文件是否存在，并且md5是否一致
     */
    @SuppressLint("CheckResult")
    fun downloadEffect(effectItem: LocalEffectItem) {
        // On the io scheduler, the three preparers run in this order: the failure reset must come
        // before LocalZipChecker, which only checks items below state 3, so a retried item with a
        // valid zip is found ready.
        val disposable = Observable.just(effectItem)
            .subscribeOn(Schedulers.io())
            .doOnNext(DebugItemPreparer)//debug处理
            .doOnNext(FailedStateResetter)//是失败状态就修改成0，同时重新下
            .doOnNext(LocalZipChecker)//判断是否有zip包和md5是否一致
            .flatMap { lItem ->
                if (lItem.state >= 3) {
                    // No download is needed at 3 or above; an item already at 5 is not unzipped
                    // again, because only state 3 unzips.
                    Observable.just(effectItem)
                } else {
                    // Only a fresh item announces the start; an item left at 1 or 2 goes straight
                    // to the download.
                    if (lItem.state == 0) {
                        //开始下载更改状态
                        lItem.state = 1
                        notifyItemUpdated(lItem)
                    }
                    // The item is emitted once per progress event, with state 2 until the download
                    // is done, then 3 or 6.
                    DownloadMgr.getIns().downloadWithProgress(lItem.info.url, lItem.zipPath)
                        .subscribeOn(Schedulers.io())
                        .map(Function { progress ->
                            lItem.downloadPercent = progress.mProgress
                            if (progress.mIsDone && progress.mFile != null) {
                                //check file
                                if (!StringUtils2.isEmpty(lItem.info.md5) &&
                                    (MD5Utils.fileMd5(progress.mFile) != lItem.info.md5)) {
                                    MLog.error(TAG, "verify MD5 failure")
                                    effectItem.state = 6//设置状态为失败
                                } else {
                                    lItem.zipPath = progress.mFile.path
                                    lItem.state = 3//设置状态为已下载
                                }
                            } else {
                                lItem.state = 2//下载未完成
                            }
                            lItem
                        })
                }
            }
            .map { lItem ->
                if (lItem.state == 3) {
                    // Runs on the io thread for the finishing emission only, moving the item to 5
                    // or 6.
                    unzipEffect(lItem)
                }
                lItem
            }
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                // Every progress emission reaches observers, which is how downloadPercent changes
                // get shown.
                notifyItemUpdated(it)
            }, Consumer {
                // Errors from the download or unzip mark the item failed; the next downloadEffect
                // call resets it through FailedStateResetter.
                effectItem.state = 6
                notifyItemUpdated(effectItem)
                MLog.error(TAG, "Download Failed! %s ", it, effectItem.info.md5)

            })
        // Kept so leaveCategory and onCleared can stop it.
        disposables.add(disposable)

    }


    /**
     * 判断设备是否支持该特效
     */
    private fun isDeviceSupported(ext: EffectItemExtJson?): Boolean {
        // Items without ext data count as supported.
        if (ext == null) {
            return true
        }
        return ConfigUtil.isDeviceSupported(ext.dependOnDevice)
    }

}
