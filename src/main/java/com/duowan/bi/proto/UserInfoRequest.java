/*
 * Fetches one user's profile. fetch builds the request, creates it with a null task tag, and runs
 * it under whatever CachePolicy the caller chooses. The cache key is set on every build and
 * depends only on the user id.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetUserInfoRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.funbox.lang.wup.CachePolicy;

/**
 * 拉取用户信息
 *
 */

public class UserInfoRequest extends ProtoRequest2<GetUserInfoRsp> {

    private long userId;

    public UserInfoRequest(long userId) {
        this.userId = userId;
    }

    public static void fetch(long userId, CachePolicy cachePolicy, ProtoCallback2 protoCallback) {
        UserInfoRequest request = new UserInfoRequest(userId);
        // The tag is null here, while the other static helpers in this package pass a class hash
        // code or a caller tag.
        ProtoRequest.create(null, request).execute(cachePolicy, protoCallback);
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = ("commom/apiPersonal.php");
        builder.addParam("funcName", "GetUserInfo");
        builder.addParam("uId", userId);
        // The key is per user with a hyphen. For example, userId 42 gives "GetUserInfo-42".
        builder.cacheKey = ("GetUserInfo-" + userId);
    }
}
