package com.dralavo.storage.upload.aliyun

import com.alibaba.sdk.android.oss.OSS

/**
 * One file to put on OSS: the local file, the object key in the bucket, the url it will have, and
 * the client to upload with.
 */
internal class UploadRequest(endPoint: String, objectName: String, localFile: String, val bucketName: String, oss: OSS) {
    val url: String = endPoint
    val objectKey: String = objectName
    val filePath: String = localFile
    val ossClient: OSS = oss
}
