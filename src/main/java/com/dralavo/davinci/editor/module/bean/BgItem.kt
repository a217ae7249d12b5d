package com.dralavo.davinci.editor.module.bean

import androidx.annotation.Keep

/**
 * A row of the background list. [type]: 0 a server background (bgUrl, optional maskUrl drawn over
 * the portrait), 1 the "clear background" entry, 2 the "from album" entry, 3 a picture of the
 * phone's gallery (localUrl).
 */
@Keep
class BgItem {
    var id: String? = null
    var type: Int = 0
    var thumbUrl: String? = null
    var bgUrl: String? = null
    var maskUrl: String? = null
    var localUrl: String? = null
}
