/*
 * Fetches the new recommended face list for the current user as a list of category data beans.
 * load runs the request with CachePolicy.ONLY_NET, keyed by CreateEmoticonRequest's class hash
 * code. buildRequest reads the uid from UserModel at build time and sets no cache key.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.FaceCategoryListDataBean;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.funbox.lang.wup.CachePolicy;

import java.util.ArrayList;

/**
 * 新的推荐表情列表
 */
public class NewRecommendFaceListRequest extends ProtoRequest2<ArrayList<FaceCategoryListDataBean>> {

    /**
     * 获取推荐表情
     *
     * @param callback 回调方法
     */
    public static void load(ProtoCallback2 callback) {
        NewRecommendFaceListRequest request = new NewRecommendFaceListRequest();
        ProtoRequest.create(CreateEmoticonRequest.class.hashCode(), request).execute(CachePolicy.ONLY_NET, callback);
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiFace.php";
        builder.addParam("funcName", "GetNewRecommendFaceList");
        builder.addParam("uId", UserModel.getUid());
    }
}
