/*
 * Payload of the category request; StickerViewModel turns a null list into an empty one.
 */
package com.dralavo.davinci.editor.module.bean

import androidx.annotation.Keep

@Keep
class CategoryResult {
    var list: ArrayList<CategoryItem>? = null
}
