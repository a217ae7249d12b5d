/*
 * Fetches membership purchase info from the member API under the fixed cache key
 * "getMemberBuyInfo", parsed into a MemberBuyInfoRsp; it sends no user id or other input.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.MemberBuyInfoRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 会员购买信息请求
 */
public class MemberBuyInfoRequest extends ProtoRequest2<MemberBuyInfoRsp> {

    public MemberBuyInfoRequest() {

    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "commom/apiMember.php";
        reqBuilder.addParam("funcName", "getMemberBuyInfo");
        reqBuilder.cacheKey = "getMemberBuyInfo";
    }
}
