/*
 * Defines logging for priority-tagged messages and for throwables; LogcatLogger takes
 * android.util.Log priorities.
 */
package com.dralavo.davinci

interface IDavinciLog {
    fun log(priority: Int, tag: String, msg: String)
    fun logException(throwable: Throwable)
}
