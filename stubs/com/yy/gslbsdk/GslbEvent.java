// Replacement for the GSLB HTTP-DNS SDK (not served), written from its callers: the SDK's log listener.
package com.yy.gslbsdk;

public class GslbEvent {
    public interface GslbEventListener {
        void onMessage(String msg);
    }
}
