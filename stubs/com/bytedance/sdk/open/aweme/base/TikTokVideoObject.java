// Stand-in for the Douyin open SDK (not served): videos to share.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class TikTokVideoObject implements IMediaObject {
    public ArrayList<String> mVideoPaths;
}
