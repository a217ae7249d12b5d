package com.bralevex.vfly

/**
 * Each callback carries the model type, so one listener can serve every type in
 * validModelTypeList.
 */
interface VenusResourceListener {
    /**
     * 监听模型加载过程。
     *
     * @param modelType 模型类型。
     * @param progress 加载过程中获得的进度。
     */
    fun onSingleVenusLoading(modelType: String, progress: Float)

    /**
     * 模型加载成功时触发，这里接收的是一个所下载到的文件列表。
     * @param resultMap 模型加载成功之后的文件列表。
     */
    fun onSingleVenusSuccess(modelType: String, resultMap: Array<String>?)

    /**
     * 模型加载失败时触发。
     */
    fun onSingleVenusFail(modelType: String, e: Throwable?)

    /**
     * 此类监听本类型的模型。
     */
    fun validModelTypeList(): Array<String>?
}
