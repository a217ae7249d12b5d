/*
 * Sends the new order of an emoticon package's images for a user, by POST and network only. The
 * static updateSort builds the request and executes it with CachePolicy.ONLY_NET, handing the
 * outcome to the callback. buildRequest sends the user, the package and the ordered ids as
 * parameters.
 */
package com.duowan.bi.proto;

import android.text.TextUtils;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;
import com.funbox.lang.wup.CachePolicy;

import java.util.List;

/**
 * Stores the new order of the images of an emoticon package.
 */
public class EmoticonSortProto extends ProtoRequest2<Void> {
    private final long uid;
    private final String emoticonId;
    private final List<String> imageIds;

    public EmoticonSortProto(long uid, String emoticonId, List<String> imageIds) {
        this.uid = uid;
        this.emoticonId = emoticonId;
        this.imageIds = imageIds;
    }

    public static void updateSort(long uid, String emoticonId, List<String> imageIds, ProtoCallback2 callback) {
        ProtoRequest.create(EmoticonSortProto.class.hashCode(), new EmoticonSortProto(uid, emoticonId, imageIds))
                .execute(CachePolicy.ONLY_NET, callback);
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        // Here funcName rides in the path's query string rather than going through addParam as in
        // the other requests.
        builder.path = "doutu/apiEmoticon.php?funcName=UpdateEmoticonSort";
        builder.method = RequestMethod.POST;
        builder.addParam("uId", uid);
        builder.addParam("emoticonId", emoticonId);
        // The image ids in their new order, comma separated.
        builder.addParam("imgIds", TextUtils.join(",", imageIds));
    }
}
