/*
 * Fetches one page of the user list for a single emoticon pack. load fixes the page size at 20 and
 * runs the request with the caller's cache policy. buildRequest sends the user id, pack id, page
 * and size to the emoticon API and sets no cache key.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetCEmoticonUserListRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.funbox.lang.wup.CachePolicy;

/**
 * 获取单个表情包用户列表
 */
public class EmoticonUserListRequest extends ProtoRequest2<GetCEmoticonUserListRsp> {

    private long userId;
    private String emoticonId;
    private int page;
    private int num;

    public EmoticonUserListRequest(long userId, String emoticonId, int page, int num) {
        this.userId = userId;
        this.emoticonId = emoticonId;
        this.page = page;
        this.num = num;
    }

    /**
     * 获取单个表情包用户列表
     *
     * @param page     分页
     * @param policy   访问网络策略
     * @param callback 回调方法
     */
    public static void load(long userId, String emoticonId, int page, CachePolicy policy,
                            ProtoCallback2 callback) {
        EmoticonUserListRequest request = new EmoticonUserListRequest(userId, emoticonId, page, 20);
        // The request is created with CreateEmoticonRequest's class hash code as its identifier,
        // the same identifier that several other requests in this package pass.
        ProtoRequest.create(CreateEmoticonRequest.class.hashCode(), request).execute(policy, callback);
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiEmoticon.php";
        builder.addParam("funcName", "GetCEmoticonUserList");
        // uId goes out as a decimal string, so 42 becomes "42".
        builder.addParam("uId", String.valueOf(userId));
        builder.addParam("emoticonId", emoticonId);
        builder.addParam("page", page);
        builder.addParam("num", num);
    }
}
