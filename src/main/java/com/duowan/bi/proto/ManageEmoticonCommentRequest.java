/*
 * Posts a comment-management action for one emoticon. The action value decides which payload goes
 * into "data": 1 sends comment JSON built from commentRequest, and 2 sends index-keyed image ids.
 * Any other action sends only the id, action and emoticon fields.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.AddEmoticonCommentRequest;
import com.duowan.bi.entity.EmoticonCommentBean;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * <p/>
 * 表情评论管理
 */
public class ManageEmoticonCommentRequest extends ProtoRequest2<EmoticonCommentBean> {
    private long userId;
    /**
     * Read only in buildRequest, where 1 and 2 pick the payload builder; other values add no
     * "data".
     */
    private long action;
    private String emoticonId;
    private AddEmoticonCommentRequest commentRequest;
    private ArrayList<String> imageIds;

    public ManageEmoticonCommentRequest(long userId, long action, String emoticonId,
                                        AddEmoticonCommentRequest commentRequest, ArrayList<String> imageIds) {
        this.userId = userId;
        this.action = action;
        this.emoticonId = emoticonId;
        this.commentRequest = commentRequest;
        this.imageIds = imageIds;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiComment.php";
        // POST is used here, while the other comment-endpoint requests shown do not set a method.
        builder.method = RequestMethod.POST;
        builder.addParam("funcName", "ManageEmoticonComment");
        builder.addParam("uId", userId);
        builder.addParam("action", action);
        builder.addParam("emoticonId", emoticonId);
        if (action == 1) {
            builder.addParam("data", buildCommentJson(commentRequest));
        } else if (action == 2) {
            builder.addParam("data", buildImageIdsJson(imageIds));
        }
    }

    /**
     * Builds a JSON object by hand in the shape {"commentText":...,"img":[...]} and returns null
     * for a null request. Only commentText goes through JSONObject.quote, and String.valueOf turns
     * a null text into the quoted string "null".
     */
    private String buildCommentJson(AddEmoticonCommentRequest rq) {
        if (rq == null) {
            return null;
        }
        StringBuilder json = new StringBuilder();
        // ex: "{\"commentText\":\"abc\",\"img\":[\"1\",\"2\",\"3\"]}"
        json.append("{");
        json.append("\"");
        json.append("commentText");
        json.append("\"");
        json.append(":");
        // 评论内容由用户输入，需转义
        json.append(JSONObject.quote(String.valueOf(rq.commentText)));
        // The "img" key is left out entirely when the list is null or empty, so a plain comment
        // becomes {"commentText":"hi"}.
        if (rq.img != null && rq.img.size() > 0) {
            json.append(",");
            json.append("\"");
            json.append("img");
            json.append("\"");
            json.append(":");
            json.append("[");
            for (int i = 0; i < rq.img.size(); i++) {
                if (i != 0) {
                    json.append(",");
                }
                json.append("\"");
                // Each image entry is written between quotes exactly as it is, without passing
                // through JSONObject.quote.
                json.append(rq.img.get(i));
                json.append("\"");
            }
            json.append("]");
        }
        json.append("}");
        return json.toString();
    }

    /**
     * Keys each id by its list index: ["a","b"] becomes {"0":"a","1":"b"}. A null or empty list
     * gives "{}", never null.
     */
    private String buildImageIdsJson(ArrayList<String> imageIds) {
        StringBuilder json = new StringBuilder();
        json.append("{");
        if (imageIds != null && imageIds.size() > 0) {
            for (int i = 0; i < imageIds.size(); i++) {
                if (i != 0) {
                    json.append(",");
                }
                json.append("\"");
                json.append(String.valueOf(i)).append("\"").append(":").append("\"").append(imageIds.get(i)).append("\"");
            }
        }
        json.append("}");
        return json.toString();
    }
}
