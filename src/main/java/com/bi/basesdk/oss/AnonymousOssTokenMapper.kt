/*
 * Passes an anonymous token response through only when its code is 0, data is present and it holds
 * exactly expectedFileCount file objects.
 */
package com.bi.basesdk.oss

import com.bi.basesdk.http.HttpResult
import io.reactivex.functions.Function

internal class AnonymousOssTokenMapper(private val expectedFileCount: Int) : Function<HttpResult<OssTokenBean>, OssTokenBean> {
    override fun apply(it: HttpResult<OssTokenBean>): OssTokenBean {
        return if (it.code == 0
                && it.data != null
                && it.data.fileObjs.size == expectedFileCount) {
            it.data
        } else {
            // Any failed check throws UploadException -300, with the code, message and returned
            // count in the text; the count reads null when data is missing.
            throw UploadException(-300, msg = "anonymity error code:${it.code} " +
                    "msg:${it.message} size:${it.data?.fileObjs?.size}")
        }
    }
}
