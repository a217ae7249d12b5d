// Stand-in for the Pangle ad SDK (not served): an image of an ad.
package com.bytedance.sdk.openadsdk;

public interface TTImage {
    String getImageUrl();
}
