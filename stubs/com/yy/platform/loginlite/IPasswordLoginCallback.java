// Stand-in for the YY sign-in SDK (not served): the result of a password sign-in.
package com.yy.platform.loginlite;

public interface IPasswordLoginCallback {
    void onSuccess(int requestId, YYInfo yyInfo);

    void onNext(int requestId, int resCode, String resDesc, NextVerify nextVerify);

    void onFail(int requestId, int codeType, int resCode, String resDesc);
}
