package com.dralavo.davinci.editor.module.bean

import androidx.annotation.Keep

/**
 * Envelope of every material answer: code 0 is success and data then holds the payload.
 */
@Keep
class Result<T> {
    var code: Int = -1
    var msg: String? = null
    var data: T? = null

    fun isSuccess(): Boolean = code == 0 && data != null
}
