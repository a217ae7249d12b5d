/*
 * Stores one push option and reflectively creates a listener from its class on the first
 * getListener call. Returns null before init; once built, the listener is cached and later init
 * calls do not replace it.
 */
package com.duowan.dwpush

class PushManager {
    companion object {

        private var option: PushOption? = null

        private var listener: IOnPushListener? = null

        @JvmStatic
        fun getListener(): IOnPushListener? {
            if (listener != null) {
                return listener
            }

            synchronized(this) {
                // Rechecked under the lock so concurrent first calls create only one instance.
                if (listener == null) option?.let {
                    try {
                        listener = it.onPushListener?.newInstance()
                    } catch (e: Exception) {
                        throw RuntimeException("newInstance from ${it.onPushListener} failed!")
                    }
                }

            }
            return listener
        }

        /**
         * 初始化推送服务
         */
        @JvmStatic
        fun init(option: PushOption) {
            synchronized(this) {
                this.option = option
            }
        }

    }

}
