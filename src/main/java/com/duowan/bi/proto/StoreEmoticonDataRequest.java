/*
 * Posts a store or unstore change for an emoticon or one of its images. The two helpers fix the
 * type and the presence of an image URL, then execute over the network with
 * CreateEmoticonRequest's class hash code as the create key.
 */
package com.duowan.bi.proto;

import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;
import com.funbox.lang.wup.CachePolicy;

/**
 * <p/>
 * 收藏/取消收藏表情或表情图片
 */
public class StoreEmoticonDataRequest extends ProtoRequest2<Void> {
    private long userId;
    private String emoticonId;
    /**
     * Passed through as given; this class never checks or maps its values.
     */
    private int action;

    private int type;
    private String imageUrl;

    public StoreEmoticonDataRequest(long uId, String id, int action, int type, String imageUrl) {
        this.userId = uId;
        this.emoticonId = id;
        this.action = action;
        this.type = type;
        this.imageUrl = imageUrl;
    }

    /**
     * Sets type 1 with a null imageUrl, so buildRequest never adds imgUrl.
     */
    public static void storeEmoticon(long userId, String emoticonId, int action, ProtoCallback2 callback) {
        StoreEmoticonDataRequest rq = new StoreEmoticonDataRequest(userId, emoticonId, action, 1, null);
        ProtoRequest.create(CreateEmoticonRequest.class.hashCode(), rq).execute(CachePolicy.ONLY_NET, callback);
    }

    /**
     * Sets type 2, which is the only case where buildRequest adds imgUrl.
     */
    public static void storeEmoticonWithImage(long userId, String emoticonId, int action,
                                            String imageUrl, ProtoCallback2 callback) {
        StoreEmoticonDataRequest rq = new StoreEmoticonDataRequest(userId, emoticonId, action, 2, imageUrl);
        ProtoRequest.create(CreateEmoticonRequest.class.hashCode(), rq).execute(CachePolicy.ONLY_NET, callback);
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        // funcName is part of the path's query string, while the other fields go out as POST
        // parameters.
        builder.path = "doutu/apiEmoticon.php?funcName=StoreEmoticonData";
        builder.method = RequestMethod.POST;

        // The user id is sent as a decimal string, and action and type are sent as ints.
        builder.addParam("uId", String.valueOf(userId));
        builder.addParam("id", emoticonId);
        builder.addParam("action", action);
        builder.addParam("type", type);

        // 1:表示收藏表情
        // 2:表示收藏表情图片
        if (type == 2) {
            builder.addParam("imgUrl", imageUrl);
        }
    }
}
