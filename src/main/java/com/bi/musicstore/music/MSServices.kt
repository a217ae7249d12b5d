/*
 * Lazily builds and caches service instances from classes held in launchOption, which must be set
 * before any service getter is read. Each getter creates its instance reflectively on the first
 * read, logs any failure and returns null. Because the field then stays null, the next read tries
 * again.
 */
package com.bi.musicstore.music

import tv.athena.klog.api.KLog

/**
 * 音乐相关的对外核心服务，api的集合
 */
class MSServices {

    companion object {
        private const val TAG = "MSServices"
        @JvmStatic
        lateinit var launchOption: MSLaunchOption

        /**
         * 对外的一些业务service
         */
        var musicService: IMusicService? = null
            get() {
                if (field == null) {
                    try {
                        // newInstance needs a public no-argument constructor; an unset
                        // launchOption also throws inside the try, so it is logged and gives null
                        // too.
                        field = launchOption.serviceApi.newInstance()
                    } catch (t: Throwable) {
                        KLog.error(TAG, "musicService error.", t)
                        return null
                    }
                }
                return field
            }

        /**
         * 广告服务
         */
        var adService: IAdService? = null
            get() {
                if (field == null) {
                    try {
                        // adApi may be null, which leaves the field null without any log.
                        field = launchOption.adApi?.newInstance()
                    } catch (t: Throwable) {
                        KLog.error(TAG, "adService error.", t)
                        return null
                    }
                }
                return field
            }

        var bizService: IBizService? = null
            get() {
                if (field == null) {
                    try {
                        field = launchOption.bizApi.newInstance()
                    } catch (t: Throwable) {
                        KLog.error(TAG, "bizService error.", t)
                    }
                }
                return field
            }
    }

}
