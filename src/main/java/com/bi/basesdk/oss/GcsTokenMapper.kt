/*
 * Turns a token HTTP response into its GcsTokenBean, or throws UploadException -300 when the
 * request failed or the file count is wrong.
 */
package com.bi.basesdk.oss

import com.bi.basesdk.http.HttpResult
import io.reactivex.functions.Function

class GcsTokenMapper<T, R> : Function<HttpResult<GcsTokenBean>, GcsTokenBean> {
    /**
     * fileList 预期返回的FileObj数量
     */
    var expectedFileCount = 0
    override fun apply(it: HttpResult<GcsTokenBean>): GcsTokenBean {
        if (it.code == 0) {
            val data = it.data
            // The count must match exactly, so with expectedFileCount left at 0 only a response
            // with no fileObjs passes.
            if (data != null && data.fileObjs.size == expectedFileCount) {
                return data
            }
        }
        throw UploadException(-300, msg = "error code:${it.code} msg:${it.message} size:${it.data?.fileObjs?.size}")
    }
}
