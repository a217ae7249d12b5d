// Stand-in for the YY sign-in SDK (not served): the result of a registration.
package com.yy.platform.loginlite;

public interface IAuthInfoCallBack {
    void onSuccess(int requestId, YYInfo yyInfo);

    void onFail(int requestId, int codeType, int resCode, String resDesc);
}
