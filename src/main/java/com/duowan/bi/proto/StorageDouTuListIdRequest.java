/*
 * Stores a doutu list id together with a message through a POST, parsed into a
 * StorageDouTuListIdRsp.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.StorageDouTuListIdRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;

/**
 * 存储斗图列表请求
 */

public class StorageDouTuListIdRequest extends ProtoRequest2<StorageDouTuListIdRsp> {

    private String listId;
    private String sMsg;

    public StorageDouTuListIdRequest(String listId, String sMsg) {
        this.listId = listId;
        this.sMsg=sMsg;
    }


    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "doutu/apiDoutu.php?funcName=StorageDouTuListId";
        reqBuilder.method = RequestMethod.POST;
        reqBuilder.addParam("listId", listId);
        reqBuilder.addParam("sMsg", sMsg);
        // lUid is added only when the profile and its tId both exist; otherwise the request is
        // sent without a user id.
        if (UserModel.getUserProfile() != null) {
            if (UserModel.getUserProfile().tId != null) {
                reqBuilder.addParam("lUid", UserModel.getUserProfile().tId.lUid);
            }
        }
    }
}
