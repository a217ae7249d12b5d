package com.dralavo.davinci.editor.module.bean

import androidx.annotation.Keep

/**
 * One material category: [type] is the key the list requests send, [name] the tab title.
 */
@Keep
class CategoryItem {
    var type: String? = null
    var name: String? = null
}
