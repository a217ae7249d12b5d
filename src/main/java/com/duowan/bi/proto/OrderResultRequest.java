/*
 * Asks for an order result for a material and a user by posting bi_id and uid. It differs from the
 * app variant only in the route named in the path.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetPayResult;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;

public class OrderResultRequest extends ProtoRequest2<GetPayResult> {
    private String biId;
    private long userId;

    public OrderResultRequest(String biId, long userId) {
        this.biId = biId;
        this.userId = userId;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        // The route is part of the path's query string; the parameters below are sent as POST
        // parameters.
        builder.path = "app/index.php?r=wechatpay/GetOrderResult";
        builder.method = RequestMethod.POST;
        builder.requestFlag = true;
        builder.addParam("bi_id", biId);
        // uid is added as a long, not as a decimal string.
        builder.addParam("uid", userId);
    }
}
