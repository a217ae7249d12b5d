// Stand-in for the Douyin open SDK (not served): the Douyin API.
package com.bytedance.sdk.open.aweme.api;

import com.bytedance.sdk.open.aweme.share.Share;

public interface TiktokOpenApi {
    /** True when the request reached Douyin. */
    boolean share(Share.Request request);
}
