package com.duowan.bi.proto;

import com.duowan.bi.entity.GetRecommendEmotionRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.funbox.lang.wup.CachePolicy;

/**
 * 推荐表情包
 */
public class RecommendEmotionRequest extends ProtoRequest2<GetRecommendEmotionRsp> {

    private long userId;
    private int page;
    private int num = 4;

    public RecommendEmotionRequest(long userId, int page, int num) {
        this.userId = userId;
        this.page = page;
        this.num = num;
    }

    /**
     * 获取推荐表情
     *
     * @param page     分页
     * @param policy   访问网络策略
     * @param callback 回调方法
     */
    public static void load(long userId, int page, CachePolicy policy,
                            ProtoCallback2 callback) {
        // The page size is fixed at 200 here; loadWithSize lets callers choose it.
        loadWithSize(userId, page, 200, policy, callback);
    }

    public static void loadWithSize(long userId, int page, int num, CachePolicy policy,
                                    ProtoCallback2 callback) {
        RecommendEmotionRequest request = new RecommendEmotionRequest(userId, page, num);
        // The CreateEmoticonRequest class hash is passed as the first argument, the same value
        // used by several other requests in this package.
        ProtoRequest.create(CreateEmoticonRequest.class.hashCode(), request).execute(policy, callback);
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiEmoticon.php";
        builder.addParam("funcName", "GetRecommendEmoticon");
        // Page 0 and page 1 share one key. The key holds the user id and page size, so each user
        // and size has its own first-page entry.
        builder.cacheKey = page <= 1 ? "doutu_main_recommend_emotion_" + userId + "_" + num : null;
        builder.addParam("uId", String.valueOf(userId));
        builder.addParam("page", page);
        builder.addParam("num", num);
    }
}
