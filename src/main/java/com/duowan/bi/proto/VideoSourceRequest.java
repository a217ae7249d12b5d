package com.duowan.bi.proto;

import com.duowan.bi.entity.GetVideoSourceResult;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * Where a shared video (url) can be downloaded; version: the time the link was made.
 */
public class VideoSourceRequest extends ProtoRequest2<GetVideoSourceResult> {
    private final String url;
    private final long version;

    public VideoSourceRequest(String url, long version) {
        this.url = url;
        this.version = version;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiVideoSource.php";
        builder.addParam("funcName", "getVideoSource");
        builder.addParam("url", url);
        builder.addParam("version", version);
    }
}
