/*
 * Accepts a logged-in token response only when code is 0, data is present and exactly
 * expectedFileCount file objects came back; otherwise it throws UploadException -300 with the
 * details.
 */
package com.bi.basesdk.oss

import com.bi.basesdk.http.HttpResult
import io.reactivex.functions.Function

internal class OssTokenMapper(private val expectedFileCount: Int) : Function<HttpResult<OssTokenBean>, OssTokenBean> {
    override fun apply(it: HttpResult<OssTokenBean>): OssTokenBean {
        return if (it.code == 0
                && it.data != null
                && it.data.fileObjs.size == expectedFileCount) {
            it.data
        } else {
            throw UploadException(-300, msg = "error code:${it.code} msg:${it.message} size:${it.data?.fileObjs?.size}")
        }
    }
}
