/*
 * Turns a decoded WUP packet into a result of type T for one request and remembers the response
 * code seen from each source. parseResponse reads the code from the packet, hands the packet to
 * the subclass's decodeResponse through handleResponse, and then records the code for cache or
 * net. resultFor returns that code to callers deciding whether to cache. configureRequest fills in
 * params and runs before every load.
 */
package com.yy.network.wup;

import com.duowan.jce.wup.UniPacket;
import com.dralavo.commonutil.util.LogUtil;
import com.yy.network.util.DataFrom;
import com.yy.network.util.NetworkUtil;

/**
 * a inner use, convert a {@link com.duowan.jce.wup.UniPacket} to real object {@code T}.
 */
public abstract class WupResponseHandler<T> {
    WupRequestInfo params = new WupRequestInfo();
    private int requestId;
    /**
     * -1000000 marks "no code yet". It is negative, so cache writes reject it.
     */
    private int cacheResult = -1000000;
    private int netResult = -1000000;

    int resultFor(DataFrom from) {
        return from == DataFrom.Cache ? cacheResult : netResult;
    }

    final int getRequestId() {
        return requestId;
    }

    final void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    /**
     * In debug builds a decode exception is rethrown wrapped; otherwise it is logged and the
     * result becomes null. parseResponse ignores the returned value.
     */
    final T handleResponse(DataFrom from, Integer respCode, UniPacket packet) {
        T result;
        try {
            result = decodeResponse(from, respCode, packet);
        } catch (Throwable throwable) {
            LogUtil.error("Wup", "处理响应wup包异常" + params.funcName);
            if (NetworkUtil.isDebugEnabled()) {
                throw new RuntimeException(throwable);
            }
            result = null;
        }
        return result;
    }

    final void parseResponse(DataFrom from, UniPacket packet) {
        // 先拿出结果
        int respCode = -1000000;
        try {
            // Reads the Integer stored under the empty-string name. A null packet, a missing value
            // or any exception leaves the sentinel in place.
            Integer integer = packet.getByClass("", 0);
            respCode = integer != null ? integer : -1000000;
        } catch (Exception e) {
        }

        // 处理结果
        handleResponse(from, respCode, packet);

        if (from == DataFrom.Cache) {
            cacheResult = respCode;
        } else {
            netResult = respCode;
        }
    }

    /**
     * @param from  来源
     * @param packet 通讯数据
     */
    protected abstract T decodeResponse(DataFrom from, int respCode, UniPacket packet);

    /**
     * Configure the wup function's meta data
     */
    public abstract void configureRequest(WupRequestInfo info);
}
