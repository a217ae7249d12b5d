/*
 * Issues a parameterless GET to the getLeftTime path and reads a FestivalCountdown back. No cache
 * key is set.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.FestivalCountdown;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;

/**
 * 节日倒计时
 */
public class FestivalCountdownRequest extends ProtoRequest2<FestivalCountdown> {

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.method = RequestMethod.GET;
        builder.path = "interface/public/bi/bi/getLeftTime";
    }
}
