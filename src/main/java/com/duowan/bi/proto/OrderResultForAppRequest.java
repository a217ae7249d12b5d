/*
 * Asks for the result of an order for a material and a user. It posts bi_id and uid to a route
 * named in the path's query string.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetPayResult;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;

public class OrderResultForAppRequest extends ProtoRequest2<GetPayResult> {
    private String biId;
    private long userId;

    public OrderResultForAppRequest(String biId, long userId) {
        this.biId = biId;
        this.userId = userId;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        // The route travels in the query string of the path, and bi_id and uid are added as POST
        // parameters.
        builder.path = "app/index.php?r=wechatpay/getOrderResultForApp";
        builder.method = RequestMethod.POST;
        builder.requestFlag = true;
        builder.addParam("bi_id", biId);
        // uid goes out as a long, not as a string.
        builder.addParam("uid", userId);
    }
}
