/*
 * Posts a report against the material biId on behalf of user uid to the material API. The uid
 * comes from the caller, not from the signed-in profile, and no access token is attached.
 */
package com.duowan.bi.proto;

import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;

/**
 * Reports a material as offending.
 */
public class ReportMaterialReq extends ProtoRequest2<Void> {
    private final long uid;
    private final String biId;

    public ReportMaterialReq(long uid, String biId) {
        this.uid = uid;
        this.biId = biId;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiMaterial.php";
        builder.method = RequestMethod.POST;
        builder.addParam("funcName", "reportMaterial");
        builder.addParam("uid", uid);
        builder.addParam("bi_id", biId);
    }
}
