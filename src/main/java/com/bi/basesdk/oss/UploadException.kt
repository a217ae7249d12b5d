package com.bi.basesdk.oss

/**
 * A failed upload: code tells the step (-200 upload, the default; -300 token; -4xx client; -5xx
 * server), with the content type of the file and the message.
 */
class UploadException(val code: Int = -200, val contentType: String? = null, val msg: String? = null) :
    Exception("upload error $code: $msg")
