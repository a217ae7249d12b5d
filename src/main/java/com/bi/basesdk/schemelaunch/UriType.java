/*
 * Defines the route codes, 1 to 15, that the scheme URI service returns. -1 stays free for "no
 * route".
 */
package com.bi.basesdk.schemelaunch;

/**
 * The route codes of the scheme URIs.
 */
public final class UriType {

    public static final int WEB = 1;
    public static final int SHORT_VIDEO_DETAIL = 2;
    public static final int RECOMMENDATION = 3;
    public static final int RECORD = 4;
    public static final int MUSIC = 5;
    public static final int DETAIL_LIST = 6;
    public static final int PERSONAL_CENTER = 7;
    public static final int MESSAGE_CENTER = 8;
    public static final int PERSONAL_CENTER_SEGMENTS = 9;
    public static final int SHENQU_TINY_VIDEO = 10;
    public static final int SHENQU_TINY_VIDEO_PLAY = 11;
    public static final int SHENQU_HOME = 12;
    public static final int SEGMENT_INDEX = 13;
    public static final int CERTIFY = 14;
    public static final int PUSH_BIND_PHONE = 15;

    /**
     * The private constructor keeps the class a holder of constants only.
     */
    private UriType() {
    }
}
