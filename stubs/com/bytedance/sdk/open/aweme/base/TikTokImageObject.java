// Stand-in for the Douyin open SDK (not served): images to share.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class TikTokImageObject implements IMediaObject {
    public ArrayList<String> mImagePaths;
}
