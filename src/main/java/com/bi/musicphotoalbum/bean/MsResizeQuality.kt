/*
 * Holds an empty companion and a ResizeQuality annotation retained only in source.
 */
package com.bi.musicphotoalbum.bean

import kotlin.annotation.AnnotationRetention

class MsResizeQuality {
    companion object

    @Retention(AnnotationRetention.SOURCE)
    annotation class ResizeQuality
}
