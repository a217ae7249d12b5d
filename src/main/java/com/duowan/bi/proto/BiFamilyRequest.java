/*
 * Describes a parameterless request to the getBiFamily path whose response is stored under the
 * fixed cache key bi_family.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.BiFamilyRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

public class BiFamilyRequest extends ProtoRequest2<BiFamilyRsp> {

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "interface/public/getBiFamily";
        builder.cacheKey = "bi_family";
    }

}
