// Stand-in for the old WeChat SDK (not served): a WeChat sign-in request.
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {
    public static class Req {
        public String scope;
        public String state;
    }
}
