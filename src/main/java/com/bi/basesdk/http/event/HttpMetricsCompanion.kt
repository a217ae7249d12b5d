/*
 * Declares an empty class whose only member is an empty companion object.
 */
package com.bi.basesdk.http.event

/**
 * @description https请求Data对象
 */
class HttpMetricsCompanion {
    companion object
}
