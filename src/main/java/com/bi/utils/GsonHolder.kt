package com.bi.utils

import com.google.gson.Gson

/**
 * The one Gson the HTTP clients share.
 */
object GsonHolder {
    @JvmField
    val gson = Gson()
}
