/*
 * Lists the integer download states stored in `VenusModelBean.status`, where `-1` is the default
 * for a new bean. The codes do not follow stage order: unzipping is 11 while download success is
 * 9.
 */
package com.bralevex.vfly.bean

/**
 * 模型的下载状态
 */
@Retention
annotation class VenusModelStatus {
    /**
     * Compile-time int constants, so they can serve as `when` branches on `status`.
     */
    companion object {
        /**
         * 未知的  一些赋初值
         */
        const val STATUS_UNKNOWN = -1

        /**
         * 等待  -》》 下载  的中间态
         */
        const val STATUS_DOWNLOAD_START = 3

        /**
         * 下载中
         */
        const val STATUS_DOWNLOADING = 5

        /**
         * 解压中
         */
        const val STATUS_UNZIPING = 11

        /**
         * 下载中出现错误
         */
        const val STATUS_DOWNLOAD_FAIL = 7

        /**
         * 下载成功
         */
        const val STATUS_DOWNLOAD_SUCCESS = 9

        /**
         * 压缩包解压失败
         */
        const val STATUS_UNZIP_FAIL = 13

        /**
         * 已经加载好了
         */
        const val STATUS_HAD_LOADED = 15

        /**
         * 版本更新
         */
        const val STATUS_UPDATE = 17
    }
}
