// Stand-in for the YY video SDK (not served): one video frame as it passes the filters (texture, frame buffer, size, time).
package com.ycloud.ymrmodel;

public class YYMediaSample {
    public int mWidth;
    public int mHeight;
    public long mTimestampMs;
    public int mTextureId;
    public int mFrameBufferId;
}
