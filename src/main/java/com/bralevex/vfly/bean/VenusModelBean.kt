/*
 * Describes one model zip package. The file list, md5, version and zip URL are mapped from JSON by
 * Gson, while `type`, `status` and `progress` carry no `SerializedName`.
 */
package com.bralevex.vfly.bean

import com.google.gson.annotations.SerializedName

/**
 * 模型 zip 包的信息
 */
data class VenusModelBean(
    /**
     * 它是一个列表，表示加载完毕模型后下面有哪些文件
     */
    @SerializedName("fileList")
    var fileList: MutableList<String>,
    @SerializedName("md5")
    var md5: String,
    @SerializedName("version")
    var version: String,
    @SerializedName("zipUrl")
    var zipUrl: String,
    /**
     * 模型类型。
     */
    var type: String,
    /**
     * 下载状态，取值见 VenusModelStatus
     */
    var status: Int = VenusModelStatus.STATUS_UNKNOWN,
    var progress: Float = 0f,
) {

    /**
     * Leaves out `status` and `progress`, so two logged beans can print the same while their
     * download states differ.
     */
    override fun toString(): String {
        return "VenusModelBean(fileList=$fileList, md5='$md5', version='$version', zipUrl='$zipUrl', type='$type')"
    }
}
