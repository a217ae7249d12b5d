/*
 * Records that the current user used a material and, on success, announces it on the default
 * EventBus. recordUsed reads the uid from UserModel and returns without sending anything when
 * there is no positive uid. It posts a request tagged with the caller's taskTag. Its callback
 * posts an AuthorUpdateEvent for the same biId when resultCode is 0 or more, logs the code and
 * message when it is negative, and ignores a null response.
 */
package com.duowan.bi.proto;

import com.duowan.bi.ebevent.AuthorUpdateEvent;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;
import com.dralavo.commonutil.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class RecordMaterialUsedRequest extends ProtoRequest2<Void> {

    private long userId;
    private String biId;

    public RecordMaterialUsedRequest(long userId, String biId) {
        this.userId = userId;
        this.biId = biId;
    }

    public static void recordUsed(final String biId, Object taskTag) {
        long uid = UserModel.getUid();
        // A uid of 0 or below means nothing is sent and no event or log follows.
        if (uid <= 0) {
            return;
        }

        ProtoRequest
                .create(taskTag, new RecordMaterialUsedRequest(uid, biId))
                .execute(new ProtoCallback2() {
                    @Override
                    public void onResponse(ProtoResponse response) {
                        if (response != null) {
                            // Any non-negative resultCode counts as success. For example, -1 is
                            // logged as "recordMaterialUsedCount failed (-1), " followed by the
                            // message.
                            if (response.resultCode >= 0) {
                                LogUtil.info((Object) "recordMaterialUsedCount success");
                                // biId is final so that this anonymous callback can read it and
                                // tag the event with the material that was used.
                                EventBus.getDefault().post(new AuthorUpdateEvent(biId));
                            } else {
                                LogUtil.info((Object) ("recordMaterialUsedCount failed (" + response.resultCode + "), " + response.message));
                            }
                        }
                    }
                });
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.method = RequestMethod.POST;
        // Unlike the other paths here, this path starts with "/" and carries funcName in the query
        // string, while uId and bi_id go as POST parameters.
        builder.path = "/commom/apiCustomMaterial.php?funcName=incNumAndMakeLog";
        builder.addParam("uId", userId);
        builder.addParam("bi_id", biId);
    }

}
