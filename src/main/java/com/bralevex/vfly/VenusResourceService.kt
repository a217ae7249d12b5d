/*
 * Declares the contract for fetching model packages by type string. `init` takes an `IVenusConfig`
 * and must come first, and `startLoad` requests types. Registered `VenusResourceListener` objects
 * get progress, success and failure for those loads. The getters return only models that have
 * finished loading. Every method except `isHadLoadListSuccess` is marked `@UiThread`.
 */
package com.bralevex.vfly

import androidx.annotation.UiThread
import com.bralevex.vfly.bean.VenusModelBean
import com.bralevex.vfly.config.IVenusConfig
import java.util.HashMap
import tv.athena.annotation.ProguardKeepClass

@ProguardKeepClass
interface VenusResourceService {

    /**
     * 必须要初始化调用。
     */
    @UiThread
    fun init(config: IVenusConfig)

    /**
     * 由外部调用。 进行下载某类型的模型
     */
    @UiThread
    fun startLoad(vararg venusTypeAry: String)

    /**
     * 此接口监听的是 所有正在下载的列表中，下载过程状态。
     */
    @UiThread
    fun register(venusResourceListener: VenusResourceListener?)

    /**
     * Takes a nullable listener, matching `register`.
     */
    @UiThread
    fun unRegister(venusResourceListener: VenusResourceListener?)

    /**
     * 根据模型类型查找本地已经加载好的模型。
     * 只有加载好的，才给出来
     */
    @UiThread
    fun getVenusModelHadLoad(venusType: String): Array<String>?

    @UiThread
    fun getVenusModelHadLoadList(vararg venusTypeAry: String): HashMap<String, Array<String>>

    /**
     * 获取单个模型的信息
     */
    @UiThread
    fun getVenusModelBean(venusType: String): VenusModelBean?

    fun isHadLoadListSuccess(vararg venusTypeAry: String): Boolean

    @UiThread
    fun onDestroy()
}
