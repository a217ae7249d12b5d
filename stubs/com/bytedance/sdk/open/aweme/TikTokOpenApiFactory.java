// Stand-in for the Douyin open SDK (not served): Douyin is not reachable here, so every share answers false.
package com.bytedance.sdk.open.aweme;

import android.content.Context;

import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;

public final class TikTokOpenApiFactory {
    private TikTokOpenApiFactory() {
    }

    public static TiktokOpenApi create(Context context, int target) {
        return request -> false;
    }
}
