// Stand-in for the YY base service SDK (not served): channel settings.
package com.yy.platform.baseservice.profile;

public class ChannelProfile {
}
