package com.yy.framework.util

/**
 * Told the outcome of [RequestPermissionHelper.requestPermissions].
 */
interface PermissionCallback {

    fun hasPermission()

    fun noPermission()
}
