package com.duowan.bi.net.Address;

/**
 * Which server a request goes to; AddressRegistry.selectorFor picks the selector of each.
 */
public enum AddressType {
    /** The app's API server (the default). */
    NORMAL,
    /** The server for slow jobs (gif making, statistics). */
    SLOW,
    VIDEO,
    VIDEO_SHARE,
    MATERIAL_H5,
    PAY_VIDEO
}
