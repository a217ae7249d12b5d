package com.dralavo.davinci.editor.module.bean

import androidx.annotation.Keep

/** One page of stickers; totalPage counts the pages of the category. */
@Keep
class StickerResult {
    var list: ArrayList<StickerItem>? = null
    var totalPage: Int = 1
}
