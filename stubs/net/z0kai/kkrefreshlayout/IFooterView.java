// Replacement for KKRefreshLayout (net.z0kai, not served), written from its callers: a load-more footer.
package net.z0kai.kkrefreshlayout;

import android.view.View;

public interface IFooterView {
    View getView();

    /** The largest size the footer is pulled to. */
    int getMaxSize();

    /** How far the footer must be pulled to load more. */
    int getMinLoadMoreSize();

    /** How tall the footer stays while loading. */
    int getLoadingSize();

    /** The footer is pulled; progress is the pulled size over getMinLoadMoreSize(). */
    void onPull(float progress);

    void onLoading();

    void onLoadFinished();

    /** The size the spring-back time is scaled by. */
    int getBounceSize();
}
