/*
 * Builds a request with no parameters for the list of banners, and caches it under one fixed key
 * that every instance shares.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.MainBanner;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

import java.util.ArrayList;

public class DouTuBannerRequest extends ProtoRequest2<ArrayList<MainBanner>> {

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiDoutuBanner.php";
        builder.cacheKey = "apiDoutuBanner";
    }
}
