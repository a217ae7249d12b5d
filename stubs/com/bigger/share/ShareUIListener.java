// Stand-in for the share SDK (not served): receives the result of a share.
package com.bigger.share;

import com.bigger.share.entity.ShareEntity;
import com.bigger.share.entity.ShareResult;

public interface ShareUIListener {
    void onShareResult(ShareEntity entity, ShareResult result);
}
