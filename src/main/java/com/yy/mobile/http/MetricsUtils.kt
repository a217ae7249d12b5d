/*
 * Shortens a URL for metrics: it cuts at the first '?' found after index 0, otherwise at the last
 * '/' after index 0. For example, "a/b?x=1" becomes "a/b" and "a/b/c" becomes "a/b".
 */
package com.yy.mobile.http

/**
 *
 * 用于metrics的工具类
 */
internal object MetricsUtils {


    fun getUrlPrefix(url: String): String {
        var prefixPath = url
        val endIndex = url.indexOf('?')
        if (endIndex > 0) {
            prefixPath = url.substring(0, endIndex)
        } else {
            val eldIndex = url.lastIndexOf('/')
            if (eldIndex > 0) {
                prefixPath = url.substring(0, eldIndex)
            }
        }
        return prefixPath
    }


}
