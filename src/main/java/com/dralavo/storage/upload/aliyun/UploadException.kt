package com.dralavo.storage.upload.aliyun

/**
 * An upload that could not be made (e.g. no upload token).
 */
class UploadException(message: String) : Exception(message)
