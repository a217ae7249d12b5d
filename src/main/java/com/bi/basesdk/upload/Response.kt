/*
 * Server reply body; isSuccess counts only code 0 as success.
 */
package com.bi.basesdk.upload

import androidx.annotation.Keep

@Keep
data class Response(val code: Int, val message: String) {
    fun isSuccess(): Boolean = code == 0
}
