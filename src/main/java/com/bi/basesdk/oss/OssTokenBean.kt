package com.bi.basesdk.oss

import androidx.annotation.Keep

/**
 * An OSS upload token: the STS credentials, the bucket and its endpoint, and the object (url and
 * name) each file is to be stored as.
 */
@Keep
data class OssTokenBean(
    var accessKeyId: String,
    var accessKeySecret: String,
    var securityToken: String,
    var bucket: String,
    var endpoint: String,
    var fileObjs: List<FileObjsBean>
)
