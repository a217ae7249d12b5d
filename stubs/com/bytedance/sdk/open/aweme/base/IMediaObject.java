// Stand-in for the Douyin open SDK (not served): something a Douyin share carries.
package com.bytedance.sdk.open.aweme.base;

public interface IMediaObject {
}
