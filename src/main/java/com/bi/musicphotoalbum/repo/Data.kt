/*
 * Page payload: total item and page counts plus this page's material items.
 */
package com.bi.musicphotoalbum.repo

import androidx.annotation.Keep
import com.duowan.bi.entity.MaterialItem

@Keep
data class Data(
    val totalCount: Int,
    val totalPageCount: Int,
    val list: ArrayList<MaterialItem>
)
