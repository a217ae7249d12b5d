// Stand-in for the YY sign-in SDK (not served): the result of a sign-in with a stored credit.
package com.yy.platform.loginlite;

public interface ICreditLoginCallback {
    void onSuccess(int requestId, YYInfo yyInfo);

    void onNext(int requestId, NextVerify nextVerify);

    void onFail(int requestId, int codeType, int resCode, String resDesc);
}
