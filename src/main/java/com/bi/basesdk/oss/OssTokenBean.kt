package com.bi.basesdk.oss

import androidx.annotation.Keep

/**
 * An STS token for an OSS upload: the temporary keys, where to upload, and a name and url for
 * each file asked for.
 */
@Keep
data class OssTokenBean(
    var accessKeyId: String,
    var accessKeySecret: String,
    var securityToken: String,
    var endpoint: String,
    var bucket: String,
    var fileObjs: List<FileObjsBean>
)
