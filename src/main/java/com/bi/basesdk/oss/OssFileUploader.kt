/*
 * Uploads a list of local files to OSS and reports their combined progress as one Observable.
 * Subscribing to upload() stores the emitter and loads a token, from a cache keyed by file paths
 * or from OssTokenService. The token's entries are paired with the files by index into UploadInfo
 * objects, and one OSSClient is built for the batch. Each file then gets its own upload
 * Observable: a resumable part upload for large files in part mode, otherwise a single put. The
 * per-file observers write into the shared UploadInfo objects and the shared emitter. Progress is
 * sent at most about every 100 ms. The first error fails the whole batch. A final 100% result is
 * sent once every file has an OSS request id.
 */
package com.bi.basesdk.oss

import android.os.Environment
import android.webkit.MimeTypeMap
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.bi.basesdk.util.FileUtil2
import com.yy.mobile.config.BasicConfig
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.SocketTimeoutException
import kotlin.jvm.internal.Ref
import tv.athena.config.manager.AppConfig
import tv.athena.klog.api.KLog

/**
 * @Description: 上传文件
 */
class OssFileUploader constructor(
    private val files: List<File>,
    private val bUploadByParts: Boolean
) {
    companion object {
        /**
         * Keyed by the absolute paths in file order, so the same files in a different order miss
         * the cache.
         */
        private val tokenCache = mutableMapOf<List<String>, OssTokenBean>()
    }

    /**
     * Set on each subscription to upload(); every progress, error and completion event for the
     * batch goes out through it.
     */
    private var emitter: ObservableEmitter<UploadResult>? = null
    /**
     * Holds the token subscription and every per-file subscription, so one dispose() cancels the
     * whole batch.
     */
    private val disposables = CompositeDisposable()
    /**
     * Assigned before uploadFiles runs, because both perform methods read the bucket from this
     * field.
     */
    private var ossToken: OssTokenBean? = null
    /**
     * Starts at 0, so the first progress event is always sent.
     */
    private var lastProgressTime: Long = 0L
    /**
     * Buckets whose resumable uploads also carry a SHA1 of the file; a config value "a,b" yields
     * ["a", "b"], and any exception falls back to the default list.
     */
    private val sha1Buckets: List<String> = try {
        AppConfig.getString("support_sha1_bucket", "isoda-inner,isoda").split(",")
    } catch (ex: Exception) {
        listOf("isoda-inner", "isoda")
    }

    /**
     * Falls back to the token service, asking for one token entry per file.
     */
    private fun loadOssToken(): Observable<OssTokenBean> {
        val cacheToken = tokenCache[files.map { it.absolutePath }]
        return if (cacheToken != null) {
            Observable.just(cacheToken)
        } else {
            OssTokenService().fetchUploadToken(files.size)
        }
    }

    /**
     * Used in part mode: the socket timeout is longer (20 s against 8 s) and one more retry is
     * allowed than in the short config; times are in milliseconds.
     */
    private fun createLongClientConfig(): ClientConfiguration {
        val conf = ClientConfiguration()
        conf.connectionTimeout = 12 * 1000 // 连接超时
        conf.socketTimeout = 20 * 1000 // socket超时
        conf.maxConcurrentRequest = 2 // 最大并发请求书
        conf.maxErrorRetry = 3 // 失败后最大重试次数
        if (BasicConfig.getInstance().isDebuggable) {
            OSSLog.enableLog()
        }
        return conf
    }

    private fun createShortClientConfig(): ClientConfiguration {
        val conf = ClientConfiguration()
        conf.connectionTimeout = 12 * 1000 // 连接超时
        conf.socketTimeout = 8 * 1000 // socket超时
        conf.maxConcurrentRequest = 2 // 最大并发请求书
        conf.maxErrorRetry = 2 // 失败后最大重试次数
        if (BasicConfig.getInstance().isDebuggable) {
            OSSLog.enableLog()
        }
        return conf
    }

    /**
     * Directory where resumable uploads keep their progress records; returns null only if building
     * it throws, and the result of mkdirs is not checked.
     */
    private fun getRecordDirectory(): File? {
        try {
            //文件存储的目录
            val recordDir = "${Environment.getExternalStorageDirectory().absolutePath}/oss_record/"
            val file = File(recordDir)
            if (!file.exists()) {
                file.mkdirs()
            }
            return file
        } catch (ex: Exception) {
            return null
        }
    }

    private fun isUploadByParts(): Boolean {
        return bUploadByParts
    }

    /**
     * The token is handled on an io thread, and the uploads start from inside the success
     * callback; a token error goes straight to the caller's emitter.
     */
    private fun fetchOssToken() {
        KLog.i("OssFileUploader", "fetchOssToken Begin! File: ${files.size}")
        val dis = loadOssToken()
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe({
                ossToken = it
                KLog.i("OssFileUploader", "fetchOssToken Success! ${it.bucket}")
                // Only the infos list is used; the initial UploadResult itself is never emitted.
                val initUploadResult = buildUploadState(it)
                uploadFiles(it, initUploadResult.infos)
            }, {
                emitter?.onError(it)
                KLog.e("OssFileUploader", "fetchOssToken Error! ", it)
            })
        disposables.add(dis)
    }

    /**
     * Cold Observable: each subscription replaces the stored emitter and fetches a token again;
     * disposing it disposes the token fetch and all file uploads.
     */
    fun upload(): Observable<UploadResult> {
        return Observable
            .create(ObservableOnSubscribe<UploadResult> {
                emitter = it
                fetchOssToken()
            }).doOnDispose() {
                disposables.dispose()
            }
    }

    /**
     * Indexes fileObjs by file position, so the token needs at least as many entries as there are
     * files; each info starts with 0 bytes uploaded.
     */
    private fun buildUploadState(ossToken: OssTokenBean): UploadResult {
        val infos = ArrayList<UploadInfo>(files.size)
        files.forEachIndexed { index, file ->
            infos.add(
                UploadInfo(
                    file,
                    ossToken.fileObjs[index].url,
                    ossToken.fileObjs[index].fileName,
                    0L
                )
            )
        }
        return UploadResult(infos, 0, false)
    }

    /**
     * Emits the same info first when subscribed, then on each progress callback, and once more on
     * success before completing.
     */
    private fun performResumeUpload(
        info: UploadInfo, client: OSSClient
    ): Observable<UploadInfo> {
        // The task only exists once the subscribe block runs, so the disposer reads it through
        // this holder at dispose time; if it is still null, nothing is cancelled.
        val task = Ref.ObjectRef<OSSAsyncTask<*>?>()
        task.element = null
        KLog.i("OssFileUploader", "performResumeUpload Begin Upload ${info.localFile} Url: ${info.uploadedUrl}")
        return Observable.create<UploadInfo> { emitter ->
            emitter.onNext(info)
            val recordDir = getRecordDirectory()
            // Without a record directory the upload cannot start; it fails with -401.
            if (recordDir == null) {
                emitter.onError(UploadException(-401))
                return@create
            }
            val request = ResumableUploadRequest(
                ossToken?.bucket,
                info.uploadedName,
                info.localFile.absolutePath,
                recordDir.absolutePath
            )
            request.metadata = ObjectMetadata().apply {
                contentType = getMimeType(info.localFile)
            }
            // A null bucket compares false, so no SHA1 is set.
            if ((ossToken?.bucket)?.let { sha1Buckets.contains(it) } == true) {
                request.metadata.setSHA1(BinaryUtil.fileToSHA1(info.localFile.absolutePath))
            }
            // Parts already uploaded are kept on cancel, so the record file can resume the upload
            // later.
            request.setDeleteUploadOnCancelling(false)
            // 256 KiB parts: a 1 MiB file goes up as 4 parts.
            request.partSize = 256 * 1024L // 设置分片大小
            // Writes into the shared info that computeProgress sums across all files.
            request.progressCallback =
                OSSProgressCallback<ResumableUploadRequest?> { _, currentSize, totalSize ->
                    info.uploadedSize = currentSize
                    KLog.d("OssFileUploader", "performResumeUpload Progress Upload ${info.localFile.name} ${currentSize} / ${totalSize}")
                    emitter.onNext(info)
                }
            info.startTime = System.currentTimeMillis()
            task.element = client.asyncSequenceUpload(
                request,
                object :
                    OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> {
                    override fun onSuccess(
                        request: ResumableUploadRequest, result: ResumableUploadResult
                    ) {
                        KLog.i("OssFileUploader", "performResumeUpload Success ${info.localFile} Url: ${info.uploadedUrl}")
                        // Set to the full length so this file counts as 100% in computeProgress.
                        info.uploadedSize = info.localFile.length()
                        info.reset()
                        // A non-empty request id marks the file as done for allUploaded.
                        info.ossReqId = result.requestId
                        info.endTime = System.currentTimeMillis()
                        emitter.onNext(info)
                        emitter.onComplete()
                    }

                    override fun onFailure(
                        request: ResumableUploadRequest,
                        client: ClientException?,
                        server: ServiceException?
                    ) {
                        KLog.i("OssFileUploader", "performResumeUpload Error ${info.localFile} $client $server")
                        // Cancelling the task on dispose can also end here; nothing is emitted to
                        // a disposed emitter.
                        if (emitter.isDisposed) {
                            return
                        }
                        // Client errors give -400, server status 400 gives -501, other server
                        // errors give -500, and no exception gives -200; the content type passed
                        // is always "video/mp4".
                        if (client != null) {
                            emitter.onError(
                                UploadException(-400, "video/mp4", client.message)
                            )
                        } else if (server != null) {
                            if (server.statusCode == 400) {
                                emitter.onError(
                                    UploadException(
                                        -501,
                                        "video/mp4",
                                        server.message
                                    )
                                )
                            } else {
                                emitter.onError(
                                    UploadException(
                                        -500,
                                        "video/mp4",
                                        server.message
                                    )
                                )
                            }
                        } else {
                            emitter.onError(UploadException(-200, msg = "upload failed!"))
                        }
                    }
                })
        }.doOnDispose(ResumeUploadDisposer(task))
    }

    /**
     * The config value is in KiB with a floor of 512 KiB: 1024 gives a 1 MiB threshold, while 100
     * still gives 512 KiB; a file must be strictly larger.
     */
    private fun isLargeFile(file: File): Boolean {
        val result = FileUtil2.getFileSize(file)
        val minSize = Math.max(AppConfig
            .getLong("upload_big_file_size", 512) * 1024, 512 * 1024L)
        return result > minSize
    }

    /**
     * Single-request upload with the file's MIME type and MD5 in the metadata; it has the same
     * emit order and cancel holder as performResumeUpload.
     */
    private fun performPutUpload(info: UploadInfo, client: OSSClient): Observable<UploadInfo> {
        val task = Ref.ObjectRef<OSSAsyncTask<*>?>()
        task.element = null
        KLog.i("OssFileUploader", "performOssUpload Begin Upload ${info.localFile} Url: ${info.uploadedUrl}")
        return Observable.create<UploadInfo> { emitter ->
            emitter.onNext(info)
            val putObjectRq = PutObjectRequest(
                ossToken?.bucket, info.uploadedName, info.localFile.absolutePath
            )
            putObjectRq.progressCallback =
                OSSProgressCallback<PutObjectRequest?> { _, currentSize, totalSize ->
                    info.uploadedSize = currentSize
                    KLog.d("OssFileUploader", "performOssUpload Progress Upload ${info.localFile.name} ${currentSize} / ${totalSize}")
                    emitter.onNext(info)
                }
            val metadata = ObjectMetadata()
            metadata.contentType = getMimeType(info.localFile)
            // Reads the whole file on the subscribing thread before the request is sent.
            metadata.contentMD5 = BinaryUtil.calculateBase64Md5(info.localFile.absolutePath)
            putObjectRq.metadata = metadata
            info.startTime = System.currentTimeMillis()
            task.element = client.asyncPutObject(putObjectRq, object :
                OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(
                    request: PutObjectRequest?, result: PutObjectResult
                ) {
                    KLog.i("OssFileUploader", "performOssUpload Success ${info.localFile} Url: ${info.uploadedUrl}")
                    info.uploadedSize = info.localFile.length()
                    info.reset()
                    info.ossReqId = result.requestId
                    info.endTime = System.currentTimeMillis()
                    emitter.onNext(info)
                    emitter.onComplete()
                }

                override fun onFailure(
                    request: PutObjectRequest,
                    client: ClientException?,
                    server: ServiceException?
                ) {
                    KLog.i("OssFileUploader", "performOssUpload Error ${info.localFile} $client $server")
                    if (emitter.isDisposed) {
                        return
                    }
                    // A socket timeout cause gives -402, other client errors -400, server errors
                    // -500 and no exception -200, each carrying the detected content type.
                    if (client != null) {
                        if (client.cause != null && client.cause is SocketTimeoutException) {
                            emitter.onError(
                                UploadException(
                                    -402,
                                    metadata.contentType,
                                    client.message
                                )
                            )
                        } else {
                            emitter.onError(
                                UploadException(
                                    -400,
                                    metadata.contentType,
                                    client.message
                                )
                            )
                        }
                    } else if (server != null) {
                        emitter.onError(
                            UploadException(
                                -500,
                                metadata.contentType,
                                server.message
                            )
                        )
                    } else {
                        emitter.onError(UploadException(-200, msg = "upload failed!"))
                    }
                }
            })
        }.doOnDispose(PutUploadDisposer(task))
    }

    /**
     * One client serves every file. The per-file uploads are subscribed together, and the client
     * config caps concurrent requests at 2. Callbacks are observed on the main thread, so the
     * throttle and the emitter are touched from one thread.
     */
    private fun uploadFiles(ossToken: OssTokenBean, infos: List<UploadInfo>) {
        val ossClient = if (isUploadByParts()) {
            createOssClient(ossToken, createLongClientConfig())
        } else {
            createOssClient(ossToken, createShortClientConfig())
        }
        infos.forEach { info ->
            val subscription = uploadItem(info, ossClient)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val now = System.currentTimeMillis()
                    // With events at t, t+50 and t+120 ms, the first and third are sent and the
                    // second is dropped.
                    if (now - lastProgressTime > 100) {
                        emitter?.onNext(UploadResult(infos, computeProgress(infos), false))
                        lastProgressTime = System.currentTimeMillis()
                    }
                }, {
                    // The first failing file ends the batch: its error goes out once, and
                    // dispose() cancels the other files' tasks through their disposers.
                    val emitterVal = emitter
                    if (emitterVal != null && !emitterVal.isDisposed) {
                        // Errors that are not UploadException are wrapped, keeping only the
                        // message.
                        emitter?.onError(if (it is UploadException) it else UploadException(msg = it.message))
                    }
                    disposables.dispose()
                }, {
                    // Each file completes on its own; only the completion that finds every info
                    // with a request id sends the final 100% result.
                    val emitterVal = emitter
                    if (emitterVal != null && allUploaded(infos) && !emitterVal.isDisposed) {
                        KLog.d("OssFileUploader", "post uploadFile complete")
                        emitterVal.onNext(UploadResult(infos, 100, true))
                        emitterVal.onComplete()
                    }
                })
            disposables.add(subscription)
        }
    }

    /**
     * True for an empty list.
     */
    private fun allUploaded(infos: List<UploadInfo>): Boolean {
        return !infos.any { it.ossReqId.isEmpty() }
    }

    private fun uploadItem(
        info: UploadInfo, client: OSSClient
    ): Observable<UploadInfo> {
        // Small files use a plain put even in part mode.
        return if (isUploadByParts() && isLargeFile(info.localFile)) {
            performResumeUpload(info, client)
        } else {
            performPutUpload(info, client)
        }
    }

    /**
     * Takes the extension from the path; an unknown or missing extension gives "", for example
     * "clip.mp4" maps to "video/mp4".
     */
    private fun getMimeType(file: File): String {
        var type = ""
        val ext = MimeTypeMap.getFileExtensionFromUrl(file.absolutePath)
        if (ext != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: ""
        }
        KLog.i("OssFileUploader", "GetMimeType File:${file.name} -> $type")
        return type
    }

    /**
     * Builds the client from the token's STS key, secret, security token and endpoint.
     */
    private fun createOssClient(
        ossToken: OssTokenBean, confg: ClientConfiguration
    ): OSSClient {
        val provider = OSSStsTokenCredentialProvider(
            ossToken.accessKeyId, ossToken.accessKeySecret, ossToken.securityToken
        )
        return OSSClient(
            BasicConfig.getInstance().appContext, ossToken.endpoint, provider, confg
        )
    }

    /**
     * Cancels the started OSS task when the per-file Observable is disposed; PutUploadDisposer
     * does the same for put uploads.
     */
    private class ResumeUploadDisposer(private val task: Ref.ObjectRef<OSSAsyncTask<*>?>) : Action {
        override fun run() {
            task.element?.cancel()
            KLog.i("OssFileUploader", "Had Been Disposed")
        }
    }

    private class PutUploadDisposer(private val task: Ref.ObjectRef<OSSAsyncTask<*>?>) : Action {
        override fun run() {
            task.element?.cancel()
            KLog.i("OssFileUploader", "Had Been Disposed")
        }
    }

    /**
     * Integer percent over all files, truncated: 500 of 1000 bytes plus 1500 of 3000 bytes gives
     * 2000 * 100 / 4000 = 50; a total of 0 gives 0.
     */
    private fun computeProgress(infos: List<UploadInfo>): Int {
        var total = 0L
        var uploaded = 0L
        infos.forEach {
            uploaded += it.uploadedSize
            total += it.localFile.length()
        }
        return if (total == 0L) 0 else (uploaded * 100 / total).toInt()
    }
}
