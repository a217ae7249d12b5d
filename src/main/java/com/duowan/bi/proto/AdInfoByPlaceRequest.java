/*
 * Posts an ad placement name to the getAdInfoByPlace path and expects an AdInfoByPlaceRsp back.
 * The static load method builds the request and runs it, and buildRequest then fills the builder
 * with the POST method, the path and the single place parameter.
 */
package com.duowan.bi.proto;

import android.text.TextUtils;

import com.duowan.bi.entity.AdInfoByPlaceRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;
import com.funbox.lang.wup.CachePolicy;

/**
 * 获取广告信息
 */
public class AdInfoByPlaceRequest extends ProtoRequest2<AdInfoByPlaceRsp> {
    private String place;

    public AdInfoByPlaceRequest(String place) {
        this.place = place;
    }

    /**
     * 获取AdInfoByPlace
     */
    public static void load(String place, ProtoCallback2 callback) {
        // A null or empty place sends nothing, and this method then never touches the callback.
        if (!TextUtils.isEmpty(place)) {
            AdInfoByPlaceRequest request = new AdInfoByPlaceRequest(place);
            // The request is created with this class's hash code as its identifier and run with
            // CachePolicy.ONLY_NET.
            ProtoRequest.create(AdInfoByPlaceRequest.class.hashCode(), request).execute(CachePolicy.ONLY_NET, callback);
        }
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.method = RequestMethod.POST;
        builder.path = "interface/public/bi/bi/getAdInfoByPlace";
        builder.addParam("place", place);
    }
}
