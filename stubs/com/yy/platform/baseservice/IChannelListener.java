// Stand-in for the YY base service SDK (not served): channel status callbacks (the stand-in opens no channel).
package com.yy.platform.baseservice;

public interface IChannelListener {
    interface IChannelStatusNotify {
        void onStatus(int status);
    }
}
