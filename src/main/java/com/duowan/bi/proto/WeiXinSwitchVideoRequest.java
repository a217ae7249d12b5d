/*
 * Requests the video switch setting for a social platform by calling WeiXinSwitchVideo, and caches
 * it under one fixed key.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.WeiXinSwitchVideo;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 *社交平台视频开关
 */
public class WeiXinSwitchVideoRequest extends ProtoRequest2<WeiXinSwitchVideo> {

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiSwitch.php";
        builder.addParam("funcName", "WeiXinSwitchVideo");
        builder.cacheKey = "WeiXinSwitchVideo";
    }
}
