/*
 * Fetches a user's face images. load creates the request with a null identifier and the caller's
 * cache policy. buildRequest sends the uid to the face API under a per-user cache key.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetFaceObjImgRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.funbox.lang.wup.CachePolicy;

/**
 * 获取表情图片
 */
public class FaceObjImgRequest extends ProtoRequest2<GetFaceObjImgRsp> {

    private long userId;

    public FaceObjImgRequest(long userId) {
        this.userId = userId;
    }

    /**
     * 获取表情图片
     *
     * @param callback 数据回调
     */
    public static void load(long userId, CachePolicy policy, ProtoCallback2 callback) {
        ProtoRequest.create(null, new FaceObjImgRequest(userId)).execute(policy, callback);
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiFace.php";
        // For user 42 the key is GetFaceObjImg-42, so each user gets a separate entry.
        builder.cacheKey = "GetFaceObjImg" + "-" + userId;
        builder.addParam("funcName", "GetFaceObjImg");
        builder.addParam("uId", userId);
    }
}
