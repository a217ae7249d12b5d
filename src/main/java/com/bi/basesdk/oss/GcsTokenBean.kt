/*
 * Holds a Cloud Storage token response and builds upload URLs for its bucket; findMatchBean picks
 * a file entry by exact name.
 */
package com.bi.basesdk.oss

import androidx.annotation.Keep

/**
 * gcs struct
 */
@Keep
data class GcsTokenBean(
    var securityToken: String,
    var bucket: String,
    var expiration: String,
    var statusCode: String,
    var fileObjs: List<FileObjsBean>
) {
    /**
     * 找到与 fileName 匹配的 [FileObjsBean]，如果没有找到，那么返回 null
     */
    fun findMatchBean(fileName: String): FileObjsBean? {
        // Linear scan; with duplicate names the earliest entry is returned.
        fileObjs.forEach {
            if (it.fileName == fileName) return it
        }
        return null
    }

    /**
     * 获取 gcs initResumable url
     */
    fun getInitResumeUrl(name:String): String? {
        // The name is appended as given, e.g. bucket b1 and name a.jpg give
        // .../b/b1/o?uploadType=resumable&name=a.jpg.
        return "https://www.googleapis.com/upload/storage/v1/b/$bucket/o?uploadType=resumable&name="+name

    }

    /**
     * 获取 gcs oss url
     */
    fun getGoogleCloudUrl(name:String): String? {
        // Same shape as getInitResumeUrl but for a single-request media upload.
        return "https://www.googleapis.com/upload/storage/v1/b/$bucket/o?uploadType=media&name="+name
    }

}
