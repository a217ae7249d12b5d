/*
 * Forwards each code-request event (success, next verification step, failure) to a replaceable
 * delegate with its arguments unchanged. While the delegate is null, every event is silently
 * dropped, so the delegate can be set or swapped after the request starts.
 */
package com.duowan.bi.account.loginudb

import com.yy.platform.loginlite.IGetCodeCallback
import com.yy.platform.loginlite.NextVerify

class GetCodeCallbackDelegate: IGetCodeCallback {

    var delegate: IGetCodeCallback? = null

    override fun onSuccess(requestId: Int) {
        delegate?.onSuccess(requestId)
    }

    override fun onNext(requestId: Int, resCode: Int, resDesc: String?, nextVerify: NextVerify?) {
        delegate?.onNext(requestId, resCode, resDesc,nextVerify)
    }

    override fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String?) {
        delegate?.onFail(requestId, codeType, resCode,resDesc)
    }
}
