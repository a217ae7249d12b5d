/*
 * Moves emoticons from one pack to another. It POSTs the user id, the source and destination pack
 * ids, and the moved ids packed into one object-shaped string. load runs the request with
 * CachePolicy.ONLY_NET under CreateEmoticonRequest's class hash code.
 */
package com.duowan.bi.proto;

import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;
import com.funbox.lang.wup.CachePolicy;

import java.util.ArrayList;

/**
 * 移动表情
 */
public class MoveEmoticonRequest extends ProtoRequest2<Void> {
    private long userId;
    private String srcEmoticonId;
    private String destEmoticonId;
    private ArrayList<String> emoticonIds;

    public MoveEmoticonRequest(long userId, String srcEmoticonId, String destEmoticonId, ArrayList<String> emoticonIds) {
        this.userId = userId;
        this.srcEmoticonId = srcEmoticonId;
        this.destEmoticonId = destEmoticonId;
        this.emoticonIds = emoticonIds;
    }

    public static void load(long userId, String srcEmoticonId, String destEmoticonId, ArrayList<String> emoticonIds,
                            ProtoCallback2 callback) {
        MoveEmoticonRequest request = new MoveEmoticonRequest(userId, srcEmoticonId, destEmoticonId, emoticonIds);
        ProtoRequest.create(CreateEmoticonRequest.class.hashCode(), request).execute(CachePolicy.ONLY_NET, callback);
    }


    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiEmoticon.php?funcName=MoveEmoticon";
        builder.method = RequestMethod.POST;
        // uId is sent as a decimal string.
        builder.addParam("uId", String.valueOf(userId));
        builder.addParam("srcEmoticonId", srcEmoticonId);
        builder.addParam("destEmoticonId", destEmoticonId);
        // With a null or empty list, the data parameter is left out entirely.
        if (emoticonIds != null && emoticonIds.size() > 0) {
            // Each id is keyed by its list index, so ["a","b"] becomes {"0":"a","1":"b"}.
            StringBuilder builderJson = new StringBuilder();
            builderJson.append("{");
            for (int i = 0; i < emoticonIds.size(); i++) {
                // A comma goes before every entry except the first, so the string has no trailing
                // comma.
                if (i != 0) {
                    builderJson.append(",");
                }
                builderJson.append("\"");
                builderJson.append(i);
                builderJson.append("\":");
                builderJson.append("\"");
                builderJson.append(emoticonIds.get(i));
                builderJson.append("\"");
            }
            builderJson.append("}");
            builder.addParam("data", builderJson.toString());
        }
    }

}
