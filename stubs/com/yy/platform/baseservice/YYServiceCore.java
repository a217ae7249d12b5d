// Stand-in for the YY base service SDK (not served): opens no channel and reports no status.
package com.yy.platform.baseservice;

import android.content.Context;

import com.yy.platform.baseservice.profile.ServiceProfileFactory;

public final class YYServiceCore {
    private YYServiceCore() {
    }

    public static boolean init(Context context, long appId, String language, ServiceProfileFactory profiles,
                               IChannelListener.IChannelStatusNotify statusNotify) {
        return true;
    }
}
