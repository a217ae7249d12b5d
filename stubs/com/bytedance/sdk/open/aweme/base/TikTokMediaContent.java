// Stand-in for the Douyin open SDK (not served): the content of a Douyin share.
package com.bytedance.sdk.open.aweme.base;

public class TikTokMediaContent {
    public IMediaObject mMediaObject;
}
