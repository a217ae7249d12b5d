package com.midaza.venus.bean

import com.google.gson.annotations.SerializedName

/**
 * The frame of the app server's JSON answers: a code (0 for success) and a message.
 */
open class BaseResponse {
    @SerializedName("code")
    var code: Int = 0

    @SerializedName("msg")
    var msg: String? = null
}
