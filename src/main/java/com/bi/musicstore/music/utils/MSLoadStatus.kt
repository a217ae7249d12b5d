/*
 * Carries one step of a load, such as a download, as a status code plus an optional message,
 * progress, result data and error. The companion's factory methods build each kind of step. Each
 * sets the status and only the fields it takes, leaving the rest at their defaults. All fields
 * stay mutable afterwards.
 */
package com.bi.musicstore.music.utils

import androidx.annotation.IntDef

class MSLoadStatus<T>(
        @field:MSLoadStatus.Status
        var status: Int,//下载状态
        var message: String? = null,//文字消息
        var progress: Float = 0f,//百分比
        var data: T? = null, //数据
        var error: Throwable? = null //异常
) {

    /**
     * Because of SOURCE retention, lint checks the status values only at compile time; at runtime
     * any Int is accepted.
     */
    @IntDef(SUCCESS, LOADING, ERROR, START, CANCEL)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Status


    companion object {

        const val SUCCESS = 0

        const val LOADING = 1

        const val ERROR = 2

        const val START = 3

        const val CANCEL = 4

        /**
         * Unset fields keep their defaults, so a success built here has a null message and a
         * progress of 0.
         */
        fun <T> success(data: T?): MSLoadStatus<T> {
            return MSLoadStatus(SUCCESS, data = data)
        }

        fun <T> error(error: Throwable?): MSLoadStatus<T> {
            return MSLoadStatus(ERROR, error = error)
        }

        fun <T> loading(): MSLoadStatus<T> {
            return MSLoadStatus(LOADING)
        }

        fun <T> start(): MSLoadStatus<T> {
            return MSLoadStatus(START)
        }

        fun <T> cancel(): MSLoadStatus<T> {
            return MSLoadStatus(CANCEL)
        }

        fun <T> success(): MSLoadStatus<T> {
            return MSLoadStatus(SUCCESS)
        }

        fun <T> error(): MSLoadStatus<T> {
            return MSLoadStatus(ERROR)
        }


        /**
         * The message goes in positionally as the constructor's second parameter, while data and
         * error stay null.
         */
        fun <T> error(message: String?): MSLoadStatus<T> {
            return MSLoadStatus(ERROR, message)
        }

        /**
         * The progress value is stored as given, with no check on its range.
         */
        fun <T> loading(progress: Float): MSLoadStatus<T> {
            return MSLoadStatus(LOADING, progress = progress)
        }


        fun <T> success(message: String?): MSLoadStatus<T> {
            return MSLoadStatus(SUCCESS, message)
        }


        fun <T> error(message: String?, data: T): MSLoadStatus<T> {
            return MSLoadStatus(ERROR, message, data = data)
        }

        fun <T> success(message: String?, data: T?): MSLoadStatus<T> {
            return MSLoadStatus(SUCCESS, message, data = data)
        }

        fun <T> error(message: String?, error: Throwable?): MSLoadStatus<T> {
            return MSLoadStatus(ERROR, message, error = error)
        }

        fun <T> error(error: Throwable?, data: T): MSLoadStatus<T> {
            return MSLoadStatus(ERROR, data = data, error = error)
        }
    }

}
