// Stand-in for the YY sign-in SDK (not served): the result of a third-party sign-in.
package com.yy.platform.loginlite;

public interface IThirdLoginCallback {
    void onSuccess(int requestId, ThirdInfo thirdInfo);

    void onFail(int requestId, int codeType, int resCode, String resDesc, String extra);
}
