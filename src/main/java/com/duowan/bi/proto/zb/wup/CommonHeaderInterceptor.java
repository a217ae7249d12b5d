package com.duowan.bi.proto.zb.wup;

import com.duowan.bi.utils.CommonUtils;
import com.yy.network.wup.WupMaster;

import okhttp3.Request;

public class CommonHeaderInterceptor implements WupMaster.HttpRequestInterceptor {
    @Override
    public void process(Request.Builder builder) {
        // The header carries the client description (app, version, device).
        builder.addHeader("X-client", CommonUtils.getClientHeader());
    }
}
