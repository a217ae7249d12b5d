// Stand-in for the QQ open SDK (not served): the callback of a QQ sign-in, share or query.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
