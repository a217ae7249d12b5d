/*
 * Manages a user's face objects through one POST function. Action 1 uploads a bean's data, action
 * 2 removes an image by id and action 3 sends update JSON. Two constructors fill different payload
 * fields. The static helpers create and execute requests with CreateEmoticonRequest's class hash
 * code and CachePolicy.ONLY_NET. buildRequest reads only the field that matches the current
 * action.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.FaceObjUploadBean;
import com.duowan.bi.entity.ManageMyFaceObjListRsp;
import com.duowan.bi.entity.UpdateFaceObjRequest;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;
import com.funbox.lang.wup.CachePolicy;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 管理表情物件
 */
public class ManageFaceObjListRequest extends ProtoRequest2<ArrayList<ManageMyFaceObjListRsp>> {
    /**
     * Picks the payload in buildRequest: 1 means uploadBean, 2 means imageIds, 3 means
     * updateRequest. Any other value sends no "data".
     */
    private long action;
    private long userId;
    // 上传的信息
    private FaceObjUploadBean uploadBean;

    /**
     * Used only for action 2, and only its first entry reaches the server.
     */
    private ArrayList<String> imageIds;

    // 更新表情物件的信息
    private UpdateFaceObjRequest updateRequest;

    /**
     * With action 1, bean must be non-null, because buildRequest calls getUploadData on it.
     */
    public ManageFaceObjListRequest(long userId, int action, FaceObjUploadBean bean) {
        this.userId = userId;
        this.action = action;
        this.uploadBean = bean;
    }

    /**
     * Builds an action 1 request, so buildRequest will call getUploadData on the bean, and sends
     * it over the network with the shared hash key.
     */
    public static void uploadFaceObj(long userId, FaceObjUploadBean uploadFaceObj, ProtoCallback2 callback) {
        ManageFaceObjListRequest rq = new ManageFaceObjListRequest(userId, 1, uploadFaceObj);
        ProtoRequest.create(CreateEmoticonRequest.class.hashCode(), rq).execute(CachePolicy.ONLY_NET, callback);
    }

    /**
     * Builds an action 2 request. The whole list is stored, but buildImageIdJson serializes only
     * the id at index 0.
     */
    public static void removeFaceObjImages(long userId, ArrayList<String> imageIds, ProtoCallback2 callback) {
        ManageFaceObjListRequest request = new ManageFaceObjListRequest(userId, 2, imageIds);
        ProtoRequest.create(CreateEmoticonRequest.class.hashCode(), request).execute(CachePolicy.ONLY_NET, callback);
    }

    /**
     * The int action is widened into the long field; this constructor leaves uploadBean and
     * updateRequest null.
     */
    public ManageFaceObjListRequest(long userId, int action, ArrayList<String> ids) {
        this.userId = userId;
        this.action = action;
        this.imageIds = ids;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiFace.php";
        builder.method = RequestMethod.POST;

        builder.addParam("funcName", "ManageMyFaceObjList");
        // uId is sent as a decimal string, while action is added as a long.
        builder.addParam("uId", String.valueOf(userId));
        builder.addParam("action", action);

        if (action == 1) {
            builder.addParam("data", uploadBean.getUploadData());
        } else if (action == 2) {
            builder.addParam("data", buildImageIdJson(imageIds));
        } else if (action == 3) {
            // Reached only when action is 3; the builder returns null when updateRequest is null.
            builder.addParam("data", buildUpdateFaceObjJson(updateRequest));
        }
    }

    /**
     * Returns {"imgId":"<first id>"} built with JSONObject, which escapes the value. For
     * ["9","10"] it gives {"imgId":"9"}. A null or empty list, or a JSONException, returns null,
     * and that null is then passed to addParam.
     */
    private String buildImageIdJson(ArrayList<String> imageIds) {
        // {"imgId":"1"}
        if (imageIds != null && imageIds.size() > 0) {
            JSONObject json = new JSONObject();
            try {
                json.put("imgId", imageIds.get(0));
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds the JSON by hand. faceGroupId and faceGroupName are always written as quoted strings,
     * and "img" is added only when updateImgUrls has entries. Group 3 named cats with the url u
     * gives {"faceGroupId":"3","faceGroupName":"cats","img":["u"]}.
     */
    private String buildUpdateFaceObjJson(UpdateFaceObjRequest updateRequest) {
        if (updateRequest == null) return null;
        StringBuilder json = new StringBuilder();
        json.append("{");
        json.append("\"");
        json.append("faceGroupId");
        json.append("\"");
        json.append(":");
        json.append("\"");
        // Values are appended as they are, without escaping, and a null field is written as the
        // text null inside quotes.
        json.append(updateRequest.faceGroupId);
        json.append("\"");
        json.append(",");
        json.append("\"");
        json.append("faceGroupName");
        json.append("\"");
        json.append(":");
        json.append("\"");
        json.append(updateRequest.faceGroupName);
        json.append("\"");
        if (updateRequest.updateImgUrls != null && updateRequest.updateImgUrls.size() > 0) {
            json.append(",");
            json.append("\"");
            json.append("img");
            json.append("\"");
            json.append(":");
            json.append("[");
            for (int i = 0; i < updateRequest.updateImgUrls.size(); i++) {
                if (i != 0) {
                    json.append(",");
                }
                json.append("\"");
                json.append(updateRequest.updateImgUrls.get(i));
                json.append("\"");
            }
            json.append("]");
        }
        json.append("}");
        return json.toString();
    }
}
