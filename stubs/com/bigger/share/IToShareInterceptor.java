// Stand-in for the share SDK (not served): lets a share button stop a share before it starts.
package com.bigger.share;

import com.bigger.share.entity.ShareEntity;

public interface IToShareInterceptor {
    /** True stops the share. */
    boolean shareIntercept();

    void setEntity(ShareEntity entity);
}
