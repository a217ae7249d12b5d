// Replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served), written from its callers: a header view placed in the layout.
package com.scwang.smartrefresh.layout.api;

import androidx.annotation.NonNull;

public interface RefreshHeader extends RefreshInternal {
    /** The finger pulls the header down: percent is offset / height. */
    void onPulling(float percent, int offset, int height, int maxDragHeight);

    /** The header moves back after the finger has let go. */
    void onReleasing(float percent, int offset, int height, int maxDragHeight);

    void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight);
}
