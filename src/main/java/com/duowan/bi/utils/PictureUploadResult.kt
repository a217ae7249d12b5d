/*
 * Holds the fields of a picture upload result; @Keep stops shrinking tools from removing or
 * renaming them.
 */
package com.duowan.bi.utils

import androidx.annotation.Keep

@Keep
internal data class PictureUploadResult(
    var width: Int = 0,
    var height: Int = 0,
    var md5: String = "",
    var msg: String = "",
    var pic: String = "",
    var ret: Int = 0
)
