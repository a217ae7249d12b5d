/*
 * Reports an emoticon pack for the current user. load reads the uid from UserModel at call time,
 * builds the request and executes it. buildRequest sends the uid and pack id to the emoticon API.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.EmoPkgReportRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.funbox.lang.wup.CachePolicy;

public class EmoticonReportRequest extends ProtoRequest2<EmoPkgReportRsp> {
    /**
     * 用户ID
     */
    private long userId;

    /**
     * 表情包ID
     */
    private String emoticonId;

    public EmoticonReportRequest(long userId, String emoticonId) {
        this.userId = userId;
        this.emoticonId = emoticonId;
    }

    /**
     * 举报表情包
     *
     * @param emoticonId 表情包ID
     * @param callback   数据回调
     */
    public static void load(String emoticonId, ProtoCallback2 callback) {
        EmoticonReportRequest request = new EmoticonReportRequest(UserModel.getUid(), emoticonId);
        // The request is created with this class's hash code as its identifier and run with
        // CachePolicy.ONLY_NET.
        ProtoRequest.create(EmoticonReportRequest.class.hashCode(), request)
                .execute(CachePolicy.ONLY_NET, callback);
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        // cacheEnabled is set to false and no cache key is given.
        builder.cacheEnabled = false;
        builder.path = "doutu/apiEmoticon.php";
        builder.addParam("funcName", "EmoticonReport");
        builder.addParam("uId", userId);
        builder.addParam("emoticonId", emoticonId);
    }
}
