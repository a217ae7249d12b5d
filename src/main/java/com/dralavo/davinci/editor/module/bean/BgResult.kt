package com.dralavo.davinci.editor.module.bean

import androidx.annotation.Keep

/** One page of backgrounds; totalPage counts the pages of the category. */
@Keep
class BgResult {
    var list: ArrayList<BgItem>? = null
    var totalPage: Int = 1
}
