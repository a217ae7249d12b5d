/*
 * Updates a user's emoticon through one POST function: it submits an id, renames the emoticon, or
 * adds or removes images. Each static helper builds the request with its own type and action and
 * runs it with CachePolicy.ONLY_NET under CreateEmoticonRequest's class hash code. The helpers for
 * a single image wrap the URL in a list and delegate to the list helpers. buildRequest adds only
 * the fields that are non-empty.
 */
package com.duowan.bi.proto;

import android.text.TextUtils;

import com.duowan.bi.entity.UpdateEmoticonRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;
import com.duowan.bi.utils.NameValidator;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;

import java.util.ArrayList;

/**
 * <p/>
 * 更新表情：提交表情、修改名字、添加或移除表情图片
 */
public class UpdateEmoticonRequest extends ProtoRequest2<UpdateEmoticonRsp> {
    private long userId;
    private String emoticonId;
    private String emoticonName;
    private String emoticonImage;
    private int type; // 更新类型： 1 单个更新，2 多个更新
    private int action;// 1 添加， 2 移除，3修改名称
    private ArrayList<String> imageUrls;

    public UpdateEmoticonRequest(long userId, String emoticonId,
                                  String emoticonName, String emoticonImage, int type, int action,
                                  ArrayList<String> imageUrls) {
        this.userId = userId;
        this.emoticonId = emoticonId;
        this.emoticonName = emoticonName;
        this.emoticonImage = emoticonImage;
        this.type = type;
        this.action = action;
        // The list is stored by reference; buildRequest reads it only when the request is built.
        this.imageUrls = imageUrls;
    }

    /**
     * 提交表情ID
     */
    public static void submitEmoticonId(long userId, String id,
                                        ProtoCallback2 callback) {
        // A null or empty id returns at once, and the callback is never invoked.
        if (!TextUtils.isEmpty(id)) {
            UpdateEmoticonRequest rq = new UpdateEmoticonRequest(userId, id, null, null, 1, 1, null);
            ProtoRequest.create(CreateEmoticonRequest.class.hashCode(), rq).execute(CachePolicy.ONLY_NET, callback);
        }
    }

    public static void addEmoticonImage(long userId, String emoticonId, String imageUrl, ProtoCallback2 callback) {
        // An empty URL does nothing and the callback is not invoked. Otherwise the URL becomes a
        // one-item list sent through addEmoticonImages.
        if (!TextUtils.isEmpty(imageUrl)) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(imageUrl);
            addEmoticonImages(userId, emoticonId, list, callback);
        }
    }

    public static void renameEmoticon(long userId, String emoticonId, String emoticonName, ProtoCallback2 callback) {
        // The request is built before validation so that the local error response can refer to it.
        UpdateEmoticonRequest rq = new UpdateEmoticonRequest(userId, emoticonId, emoticonName, null, 1, 3, null);
        if (!NameValidator.hasSpecialChar(emoticonName)) {
            ProtoRequest.create(CreateEmoticonRequest.class.hashCode(), rq).execute(CachePolicy.ONLY_NET, callback);
        } else {
            if (callback != null) {
                ProtoResponse rsp = new ProtoResponse(rq, DataFrom.Net);
                rsp.message = "名字包含特殊字符，请修改！";
                callback.onResponse(rsp);
            }
        }
    }

    /**
     * Action 2 removes and action 4 adds. The add path still sends action 1 on the wire, and any
     * other value does nothing.
     */
    public static void updateEmoticonImage(long userId, String emoticonId, String imageUrl, int action, ProtoCallback2 callback) {
        if (2 == action) {
            removeEmoticonImage(userId, emoticonId, imageUrl, callback);
        } else if (4 == action) {
            addEmoticonImage(userId, emoticonId, imageUrl, callback);
        }
    }

    /**
     * This sends every URL in one type 2 request. Both add and remove share the "data" encoding
     * built in buildRequest.
     */
    public static void addEmoticonImages(long userId, String emoticonId, ArrayList<String> imageUrls, ProtoCallback2 callback) {
        // The request has type 2 and action 1; name and image stay null, so only uId, emoticonId,
        // type, action and data are sent.
        UpdateEmoticonRequest rq = new UpdateEmoticonRequest(userId, emoticonId, null, null, 2, 1, imageUrls);
        ProtoRequest.create(CreateEmoticonRequest.class.hashCode(), rq).execute(CachePolicy.ONLY_NET, callback);
    }

    public static void removeEmoticonImage(long userId, String emoticonId, String imageUrl, ProtoCallback2 callback) {
        if (!TextUtils.isEmpty(imageUrl)) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(imageUrl);
            removeEmoticonImages(userId, emoticonId, list, callback);
        }
    }

    public static void removeEmoticonImages(long userId, String emoticonId, ArrayList<String> imageUrls, ProtoCallback2 callback) {
        // Identical in shape to the add request except that action is 2.
        UpdateEmoticonRequest rq = new UpdateEmoticonRequest(userId, emoticonId, null, null, 2, 2, imageUrls);
        ProtoRequest.create(CreateEmoticonRequest.class.hashCode(), rq).execute(CachePolicy.ONLY_NET, callback);
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiEmoticon.php?funcName=UpdateEmoticon";
        builder.method = RequestMethod.POST;

        builder.addParam("uId", String.valueOf(userId));
        // Each optional field is sent only when it is non-empty: a rename carries emoticonName,
        // and image updates carry "data" instead.
        if (!TextUtils.isEmpty(emoticonId)) {
            builder.addParam("emoticonId", emoticonId);
        }
        if (!TextUtils.isEmpty(emoticonName)) {
            builder.addParam("emoticonName", this.emoticonName);
        }
        if (!TextUtils.isEmpty(emoticonImage)) {
            builder.addParam("emoticonImg", this.emoticonImage);
        }
        builder.addParam("type", type);
        builder.addParam("action", action);
        // A null or empty list adds no "data" parameter at all, rather than sending an empty
        // object.
        if (imageUrls != null && imageUrls.size() > 0) {
            // 手动构造json字符串，以下标为键
            StringBuilder json = new StringBuilder();
            json.append("{");
            for (int i = 0; i < imageUrls.size(); i++) {
                if (i != 0) {
                    json.append(",");
                }
                json.append("\"");
                // For example, ["u1","u2"] becomes {"0":"u1","1":"u2"}. URLs are written as they
                // are, without escaping.
                json.append(String.valueOf(i)).append("\"").append(":").append("\"").append(imageUrls.get(i)).append("\"");
            }
            json.append("}");
            builder.addParam("data", json.toString());
        }
    }
}
