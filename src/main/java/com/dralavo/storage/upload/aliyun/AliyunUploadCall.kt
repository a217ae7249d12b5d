/*
 * Uploads one local file to an OSS bucket as a single-shot call. enqueue starts the async put and
 * keeps its task for cancel. The outcome reaches the stored callback once, either as onSuccess
 * with a result that carries only the path and url, or as onFailure.
 */
package com.dralavo.storage.upload.aliyun

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.dralavo.arch.observable.AsyncCall
import com.dralavo.storage.upload.core.UploadResult

internal class AliyunUploadCall(private val mRequest: UploadRequest) : AsyncCall<UploadResult> {

    private var callback: AsyncCall.Callback<UploadResult>? = null
    private var task: OSSAsyncTask<*>? = null

    override fun cancel() {
        task?.cancel()
    }

    override fun enqueue(callback: AsyncCall.Callback<UploadResult>) {
        this.callback = callback
        val requestAliyun = PutObjectRequest(mRequest.bucketName, mRequest.objectKey, mRequest.filePath)
        // No progress listener or metadata is set here, so the result always has the default
        // complete flag and zero sizes.
        task = mRequest.ossClient.asyncPutObject(requestAliyun, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                val dataResult = UploadResult(mRequest.filePath, mRequest.url)
                this@AliyunUploadCall.callback?.onSuccess(dataResult)
            }

            override fun onFailure(request: PutObjectRequest?, clientExcepion: ClientException?, serviceException: ServiceException?) {
                // The client exception comes first, then the service exception, then a generic
                // one, so onFailure never receives null.
                val err: Exception = clientExcepion ?: (serviceException ?: RuntimeException("upload file fail"))
                this@AliyunUploadCall.callback?.onFailure(err)
            }
        })
    }
}
