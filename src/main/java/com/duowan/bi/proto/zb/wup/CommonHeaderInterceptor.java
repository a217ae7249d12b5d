package com.duowan.bi.proto.zb.wup;

import com.duowan.bi.utils.CommonUtils;
import com.yy.network.wup.WupMaster;

import okhttp3.u;

public class CommonHeaderInterceptor implements WupMaster.HttpRequestInterceptor {
    @Override
    public void process(u.a builder) {
        builder.a("", CommonUtils.getClientHeader());
    }
}
