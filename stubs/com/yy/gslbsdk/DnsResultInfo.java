// Replacement for the GSLB HTTP-DNS SDK (not served), written from its callers: the answer for one host.
package com.yy.gslbsdk;

public class DnsResultInfo {
    public static final int SUCCESS = 0;
    public static final int NO_ANSWER = 1;
    /** Where the answer came from: 0 none, 1 the host setting. */
    public int mDataSource;
    public int mErrorCode = NO_ANSWER;
    /** IPv4 addresses as dotted text; empty: ask the system DNS. */
    public String[] mIps = new String[0];
}
