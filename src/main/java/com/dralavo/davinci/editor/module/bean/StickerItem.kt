package com.dralavo.davinci.editor.module.bean

import androidx.annotation.Keep

/**
 * A row of the sticker list. [type]: 0 a server sticker (imageUrl), 2 the "from album" entry.
 */
@Keep
class StickerItem {
    var id: String? = null
    var type: Int = 0
    var thumbUrl: String? = null
    var imageUrl: String? = null
}
