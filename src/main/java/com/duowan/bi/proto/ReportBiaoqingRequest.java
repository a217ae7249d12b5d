package com.duowan.bi.proto;

import com.duowan.bi.entity.EmoPkgReportRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.funbox.lang.wup.CachePolicy;

/**
 * Reports one emoticon by id. The static helper runs the request network-only under the class hash
 * code tag and passes the caller's callback through. buildRequest turns caching off and reads the
 * reporting user's uid from UserModel.
 */
public class ReportBiaoqingRequest extends ProtoRequest2<EmoPkgReportRsp> {

    private int id;

    public ReportBiaoqingRequest(int id) {
        this.id = id;
    }

    public static void report(final int id, ProtoCallback2 protoCallback) {
        ReportBiaoqingRequest request = new ReportBiaoqingRequest(id);
        ProtoRequest.create(ReportBiaoqingRequest.class.hashCode(), request)
                .execute(CachePolicy.ONLY_NET, protoCallback);
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        // The report is a one-off action, so the response is kept out of the cache.
        builder.cacheEnabled = false;
        builder.path = "doutu/apiDoutuExt.php";
        builder.addParam("funcName", "ReportBiaoqing");
        // The uid is read when the request is built, not when it is constructed, so it reflects
        // the user who is current at send time.
        builder.addParam("uId", UserModel.getUid());
        builder.addParam("id", id);
    }

}
