// Stand-in for the YY base service SDK (not served): supplies the service profiles.
package com.yy.platform.baseservice.profile;

public interface ServiceProfileFactory {
    ChannelProfile channelProfile();

    LogProfile logProfile();
}
