/*
 * Builds a version check as a GET to the normal address type. It reports whether the check was
 * automatic, and the path can be replaced by a caller-supplied URL.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.ServerVersionInfo;
import com.duowan.bi.net.Address.AddressType;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;

/**
 * <p/>
 * 版本检查
 */

public class VersionCheckRequest extends ProtoRequest2<ServerVersionInfo> {
    /**
     * Only the boolean constructor sets this. The URL constructor leaves it false, so custom-URL
     * checks always report 0.
     */
    public boolean autoRequest = false;
    public String customUrl = null;

    public VersionCheckRequest(boolean autoRequest) {
        this.autoRequest = autoRequest;
    }

    public VersionCheckRequest(String url) {
        this.customUrl = url;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        // A non-null customUrl replaces the default path entirely; only null falls back to the
        // default.
        if (customUrl == null) {
            builder.path = "upgrade/version_bi_new.php";
        } else {
            builder.path = customUrl;
        }
        builder.addressType = AddressType.NORMAL;
        builder.method = RequestMethod.GET;

        // 自动更新请求带多一个参数  规定自动更新时候为1   手动更新则为0
        if (autoRequest) {
            builder.addParam("isAutoRequest", "1");
        } else {
            builder.addParam("isAutoRequest", "0");
        }
    }
}
