/*
 * Uploads local files to Aliyun OSS using short-lived STS credentials fetched from the app's
 * server before each upload. Each upload asks the server for credentials, rebuilds the shared OSS
 * client only when the credentials or endpoint changed, names the object after the server's
 * filename plus the local extension, then runs a single or multipart upload call. The endpoint,
 * token provider and client are shared between uploads, and only refreshClient writes them.
 */
package com.dralavo.storage.upload.aliyun

import android.text.TextUtils

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.dralavo.arch.observable.CallObservable
import com.dralavo.common.CommonConfig
import com.dralavo.common.ZCOMM.STSReq
import com.dralavo.common.ZCOMM.UserId
import com.dralavo.storage.upload.core.UploadResult
import com.dralavo.storage.upload.core.Uploader

import io.reactivex.Observable

object AliyunUploader : Uploader {

    /**
     * These three fields together describe the current OSS client. They are written only inside
     * the synchronized refreshClient, so they change as one set.
     */
    private var endPoint: String? = null
    private var tokenProvider: OSSStsTokenCredentialProvider? = null
    private var oss: OSS? = null

    /**
     * OSS logging is enabled once, when the object is first used.
     */
    init {
        OSSLog.enableLog()
    }

    /**
     * A negative result code or missing data throws UploadException inside map, which ends the
     * Observable with that error before any upload starts.
     */
    override fun uploadFile(filePath: String): Observable<UploadResult> {
        return getOssServer().getSTS(buildStsRequest())
            .map<UploadRequest> {
                if (it.code >= 0 && it.data != null) {
                    val result = it.data
                    //更新OSS Client
                    refreshClient(result.sAccessKeyId, result.sAccessKeySecret, result.sSecurityToken, result.sEndpoint)
                    val objectName = withExtension(filePath, result.sFilename)
                    // The public URL joins domain and object name with exactly one slash. A domain
                    // ending in "/" plus "abc.mp3" is concatenated directly; otherwise a "/" is
                    // inserted between them.
                    val endPoint: String = if (result.sDomain.endsWith("/")) {
                        result.sDomain + objectName
                    } else {
                        result.sDomain + "/" + objectName
                    }
                    UploadRequest(
                        endPoint = endPoint,
                        objectName = objectName,
                        localFile = filePath,
                        bucketName = result.sBucketName,
                        oss = oss!!
                    )
                } else {
                    throw UploadException("getSTS fail code=${it.code}")
                }
            }
            .flatMap {
                CallObservable.create(AliyunUploadCall(it))
            }
    }

    /**
     * Same flow as uploadFile, but the request goes to AliyunMultiUploadCall instead of
     * AliyunUploadCall.
     */
    override fun uploadFileWithProgress(filePath: String): Observable<UploadResult> {
        return getOssServer().getSTS(buildStsRequest())
            .map<UploadRequest> {
                if (it.code >= 0 && it.data != null) {
                    val result = it.data
                    //更新OSS Client
                    refreshClient(result.sAccessKeyId, result.sAccessKeySecret, result.sSecurityToken, result.sEndpoint)
                    val objectName = withExtension(filePath, result.sFilename)
                    val endPoint: String = if (result.sDomain.endsWith("/")) {
                        result.sDomain + objectName
                    } else {
                        result.sDomain + "/" + objectName
                    }
                    UploadRequest(endPoint, objectName, filePath, result.sBucketName, oss!!)
                } else {
                    throw UploadException("getSTS fail code=${it.code}")
                }
            }
            .flatMap {
                CallObservable.create(AliyunMultiUploadCall(it))
            }
    }

    /**
     * Fills the request's user id from the common request proxy: app id, uid, version, guid and
     * country.
     */
    private fun buildStsRequest(): STSReq {
        val requestProxy = CommonConfig.instance.requestProxy()
        val userId = UserId().apply {
            iAppId = requestProxy.appId()
            lUid = requestProxy.uid()
            sVersion = requestProxy.version()
            sGuid = requestProxy.guid()
            sCountry = requestProxy.country()
        }

        return STSReq().apply {
            tId = userId
        }
    }

    /**
     * A refresh is needed when there is no provider yet, no stored endpoint, or any of key id,
     * secret, token or endpoint differs from the stored ones. Identical credentials keep the
     * existing client. The new client uses 60000 ms connection and socket timeouts, at most 5
     * concurrent requests and 2 retries.
     */
    @Synchronized
    private fun refreshClient(accessKeyId: String,
                              secretKeyId: String,
                              securityToken: String,
                              endPoint: String) {
        val needRefresh = tokenProvider == null
                || this.endPoint?.let {
            return@let (tokenProvider!!.accessKeyId != accessKeyId
            || tokenProvider!!.secretKeyId != secretKeyId
            || tokenProvider!!.securityToken != securityToken
            || this.endPoint != endPoint)
        } ?: true
        //reset if need
        if (needRefresh) {
            tokenProvider = OSSStsTokenCredentialProvider(accessKeyId, secretKeyId, securityToken)
            this.endPoint = endPoint
            val conf = ClientConfiguration().apply {
                connectionTimeout = 60 * 1000
                socketTimeout = 60 * 1000
                maxConcurrentRequest = 5
                maxErrorRetry = 2
            }
            val context = CommonConfig.instance.appContext()
            oss = OSSClient(context, endPoint, tokenProvider, conf)
        }
    }

    // Appends the local file's extension (at most 5 characters including the dot) to the server-given name
    private fun withExtension(path: String, filename: String): String {
        // Cuts at the last dot: "song.mp3" with the name "abc" gives "abc.mp3", also in a folder such as
        // "com.duowan.bi".
        val suffix = path.lastIndexOf(".")
        // The extension must be at most 5 characters including the dot, so ".mp3" (4) is kept. For
        // "/a.b/song" the cut gives ".b/song" (7), which is dropped.
        val ext = if (suffix != -1) {
            val extension = path.substring(suffix)
            if (!TextUtils.isEmpty(extension) && extension.length <= 5) {
                extension
            } else {
                ""
            }
        } else {
            ""
        }
        // With no dot in the path, the server filename is returned unchanged.
        return filename + ext
    }

    private fun getOssServer() = ossServerLazy.value

    /**
     * The Retrofit service is created on first use from the common Retrofit instance and then
     * reused.
     */
    private val ossServerLazy = lazy { CommonConfig.instance.retrofit().create((OssServer::class.java)) }
}
