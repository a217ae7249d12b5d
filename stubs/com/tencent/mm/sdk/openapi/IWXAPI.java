// Stand-in for the old WeChat SDK (not served): the WeChat API; ShareManager's answers false, as WeChat is not reachable here.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPI {
    boolean sendReq(SendAuth.Req req);
}
