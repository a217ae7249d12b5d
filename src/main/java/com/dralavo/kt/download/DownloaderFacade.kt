/*
 * Exposes the Downloader singleton as static methods callable from Java, each passing its
 * arguments on unchanged.
 */
package com.dralavo.kt.download

import android.content.Context
import okhttp3.OkHttpClient

/**
 * 下载的门面类
 */
class DownloaderFacade {


    companion object {

        @JvmStatic
        fun init(context: Context) {
            Downloader.init(context)
        }

        @JvmStatic
        fun setDebug(debug: Boolean) {
            Downloader.setDebug(debug)
        }

        /**
         * 设置OkHttpClient，仅在尚未创建Retrofit时生效
         */
        @JvmStatic
        fun setClient(client: OkHttpClient?) {
            Downloader.initRetrofit(client)
        }

        /**
         * 下载文件
         * @param tag 下载的tag
         * @param url 远程地址
         * @param localPath 保存到本地的路径
         * @param callback 回调，下载的状态回调
         */
        @JvmStatic
        fun download(
            tag: Any?,
            url: String?,
            localPath: String?,
            callback: FileCallback<RequestResult>?
        ) {
            // Returns at once; the download and its callbacks run in a coroutine on the main
            // thread.
            Downloader.download(tag, url, localPath, callback)
        }
    }


}
