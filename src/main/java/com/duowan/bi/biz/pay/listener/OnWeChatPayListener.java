package com.duowan.bi.biz.pay.listener;

import com.duowan.bi.biz.pay.bean.PayResult;

/**
 * Hears the results of WeChat payments; extraData is the request that was sent, or null.
 */
public interface OnWeChatPayListener {
    void onResult(PayResult payResult, Object extraData);
}
