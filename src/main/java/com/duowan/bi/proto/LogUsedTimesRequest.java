/*
 * Sends a network-only request that logs one use of the item with the given id. The two static
 * helpers differ only in the type value they send, 1 or 2. Both pass a null callback, so the
 * result is never handed to the caller.
 */
package com.duowan.bi.proto;

import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.funbox.lang.wup.CachePolicy;

/**
 * 记录表情使用次数
 *
 */

public class LogUsedTimesRequest extends ProtoRequest2<Void> {

    /**
     * Values for the "type" parameter: logUsed sends TYPE_ONE (1) and logUsedAlt sends TYPE_TWO
     * (2).
     */
    private static int TYPE_ONE = 1;
    private static int TYPE_TWO = 2;

    private int id;
    private int usageType;

    public LogUsedTimesRequest(int id, int usageType) {
        this.id = id;
        this.usageType = usageType;
    }

    public static void logUsed(int id) {
        // The class hash code serves as the task tag. The callback is null, so success or failure
        // goes unreported.
        ProtoRequest
                .create(LogUsedTimesRequest.class.hashCode(), new LogUsedTimesRequest(id, TYPE_ONE))
                .execute(CachePolicy.ONLY_NET, null);
    }

    public static void logUsedAlt(int id) {
        ProtoRequest
                .create(LogUsedTimesRequest.class.hashCode(), new LogUsedTimesRequest(id, TYPE_TWO))
                .execute(CachePolicy.ONLY_NET, null);
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiCustom.php";
        builder.addParam("funcName", "logUsedTimes");
        builder.addParam("id", id);
        builder.addParam("type", usageType);
    }
}
