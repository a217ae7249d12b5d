// Stand-in for the YY sign-in SDK (not served): the result of asking for an SMS code.
package com.yy.platform.loginlite;

public interface IGetCodeCallback {
    void onSuccess(int requestId);

    void onNext(int requestId, int resCode, String resDesc, NextVerify nextVerify);

    void onFail(int requestId, int codeType, int resCode, String resDesc);
}
