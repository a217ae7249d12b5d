package com.duowan.bi.net;

/**
 * A plain outcome: a result (1 done, 0 failed, unless the caller says otherwise) and a text.
 */
public interface ResultCallBack {
    void onResponse(int result, String message);
}
