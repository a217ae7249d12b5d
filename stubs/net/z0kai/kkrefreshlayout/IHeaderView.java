// Replacement for KKRefreshLayout (net.z0kai, not served), written from its callers: a refresh header.
package net.z0kai.kkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    View getView();

    /** How far the header must be pulled to refresh. */
    int getMinRefreshSize();

    /** How tall the header stays while refreshing. */
    int getRefreshingSize();

    /** The header is pulled; progress is the pulled size over getMinRefreshSize(). */
    void onPull(float progress);

    void onRefresh();

    void onStopRefresh();
}
