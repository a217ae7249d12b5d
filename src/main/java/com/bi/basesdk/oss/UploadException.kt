package com.bi.basesdk.oss

/**
 * An upload that failed: code tells the step (-300 token, -400 client, -500/-501 server ...),
 * mimeType the kind of file.
 */
class UploadException(val code: Int = -1, val mimeType: String = "", msg: String? = null) : Exception(msg)
