/*
 * Response envelope whose defaults are code -1, empty msg and null data.
 */
package com.bi.musicphotoalbum.repo

import androidx.annotation.Keep

@Keep
data class SearchMaterialsult(val code: Int = -1, val msg: String = "", val data: Data? = null) {
    override fun toString(): String {
        return "SearchMaterialsult(code=$code, message='$msg', data=$data)"
    }
}
