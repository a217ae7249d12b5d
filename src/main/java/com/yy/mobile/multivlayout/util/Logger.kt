/*
 * Forwards every logging call unchanged to one shared, replaceable ILogger, so callers always log
 * through Logger while the output goes wherever logger currently points.
 */
package com.yy.mobile.multivlayout.util

object Logger : ILogger {

    /**
     * Defaults to MyLogger; assigning another ILogger redirects all later calls.
     */
    var logger: ILogger = MyLogger()

    override fun v(TAG: String, msg: String?) {
        logger.v(TAG, msg)
    }

    override fun d(TAG: String, msg: String?) {
        logger.d(TAG, msg)
    }

    override fun i(TAG: String, msg: String?) {
        logger.i(TAG, msg)
    }

    override fun w(TAG: String, msg: String?) {
        logger.w(TAG, msg)
    }

    override fun e(TAG: String, msg: String?) {
        logger.e(TAG, msg)
    }

    override fun e(TAG: String, msg: String?, t: Throwable) {
        logger.e(TAG, msg, t)
    }

    override fun e(TAG: String, t: Throwable) {
        logger.e(TAG, t)
    }
}
