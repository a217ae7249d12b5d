/*
 * Uploads one local file to an OSS bucket and reports it as a stream: progress results while bytes
 * are still going, then one final complete result and completion, or an error. enqueue builds the
 * put request and attaches a progress listener that records the latest report in the shared result
 * field. It then starts the async put, and the completion callback reads that field to size the
 * final result. cancel acts only on the task stored by enqueue, so calling it before enqueue does
 * nothing.
 */
package com.dralavo.storage.upload.aliyun

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.dralavo.arch.observable.AsyncMultiCall
import com.dralavo.storage.upload.core.UploadResult

internal class AliyunMultiUploadCall(private val mRequest: UploadRequest) : AsyncMultiCall<UploadResult> {

    private var callback: AsyncMultiCall.Callback<UploadResult>? = null
    private var task: OSSAsyncTask<*>? = null
    /**
     * Latest progress report, written by the progress listener and read on success to fill in the
     * final sizes; it stays null if no progress was reported.
     */
    private var result: UploadResult? = null

    override fun cancel() {
        task?.cancel()
    }

    override fun enqueue(callback: AsyncMultiCall.Callback<UploadResult>) {
        this.callback = callback
        val requestAliyun = PutObjectRequest(mRequest.bucketName, mRequest.objectKey, mRequest.filePath)
        val meta = ObjectMetadata()
        meta.cacheControl = "public,max-age=31536000" // 设置缓存一年
        requestAliyun.metadata = meta
        requestAliyun.progressCallback = OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
            val result = UploadResult(mRequest.filePath,
                    mRequest.url,
                    currentSize >= totalSize,
                    currentSize,
                    totalSize)
            this@AliyunMultiUploadCall.result = result
            // The report where currentSize reaches totalSize is stored but not emitted, so the
            // complete item is sent once, from onSuccess; for example, a report of 1000 of 1000
            // bytes is held back here.
            if (currentSize < totalSize) {
                this@AliyunMultiUploadCall.callback?.onNext(result)
            }
        }
        task = mRequest.ossClient.asyncPutObject(requestAliyun, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                // With no progress report the final result uses the defaults: complete, with both
                // sizes 0. Otherwise both sizes take the last known total, for example 1000 and
                // 1000.
                val dataResult = if (this@AliyunMultiUploadCall.result == null) {
                    UploadResult(mRequest.filePath, mRequest.url)
                } else {
                    UploadResult(mRequest.filePath,
                            mRequest.url,
                            true,
                            this@AliyunMultiUploadCall.result?.totalSize ?: 0,
                            this@AliyunMultiUploadCall.result?.totalSize ?: 0)
                }
                this@AliyunMultiUploadCall.callback?.onNext(dataResult)
                this@AliyunMultiUploadCall.callback?.onComplete()
            }

            override fun onFailure(request: PutObjectRequest?, clientExcepion: ClientException?, serviceException: ServiceException?) {
                // The client exception is chosen over the service exception, and if the SDK passes
                // neither, a generic runtime exception still reaches onError.
                val err: Exception = clientExcepion ?: (serviceException ?: RuntimeException("upload file fail"))
                this@AliyunMultiUploadCall.callback?.onError(err)
            }
        })
    }
}
