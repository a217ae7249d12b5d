/*
 * Records a used material in the recently-used list through a POST with no typed response. submit
 * checks login, reads the uid, then builds and runs the request. buildRequest sends the id, name
 * and image, plus the category type when it is not empty.
 */
package com.duowan.bi.proto;

import android.text.TextUtils;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;
import com.dralavo.commonutil.util.LogUtil;

/**
 * 存储使用过的元素最近使用列表请求
 */

public class SaveUsedMaterialRequest extends ProtoRequest2<Void> {

    private long uId;
    private String biId;
    private String biName;
    private String biImg;

    private String biCateType;


    public SaveUsedMaterialRequest(long uId, String biId, String biName, String biImg, String biCateType) {
        this.uId = uId;
        this.biId = biId;
        this.biName = biName;
        this.biImg = biImg;

        this.biCateType = biCateType;
    }

    public static void submit(String biId, String biName, String biImg, String biCateType) {
        // When the user is logged out or has no profile, submit returns before building anything,
        // and the caller gets no signal either way.
        if (!UserModel.isLogined() || UserModel.getUserProfile() == null) {
            return;
        }

        long uId = UserModel.getUid();
        SaveUsedMaterialRequest saveUsedMaterialRequest = new SaveUsedMaterialRequest(uId, biId, biName, biImg, biCateType);
        ProtoRequest.create(null, saveUsedMaterialRequest).execute(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                // A null response or a negative resultCode is ignored, and any other result is
                // only logged, so submit reports no outcome to its caller.
                if (response == null || response.resultCode < 0) {
                    return;
                }
                LogUtil.log((Object) "请求成功");
            }
        });

    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.method = RequestMethod.POST;
        // funcName travels in the path's query string rather than as an added param.
        reqBuilder.path = "/commom/apiMaterialDraft.php?funcName=SaveUsedMaterial";
        reqBuilder.addParam("uId", uId);
        reqBuilder.addParam("bi_id", biId);
        reqBuilder.addParam("bi_name", biName);
        reqBuilder.addParam("bi_img", biImg);
        // A null or empty category type is left out instead of being sent blank.
        if(!TextUtils.isEmpty(biCateType)){
            reqBuilder.addParam("bi_cate_type", biCateType);
        }
    }
}
