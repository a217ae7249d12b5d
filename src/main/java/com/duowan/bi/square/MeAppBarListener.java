/*
 * Enables MeActivity's refresh layout only while the app bar's offset is 0, when the header is
 * fully expanded; any collapse disables it.
 */
package com.duowan.bi.square;

import com.duowan.bi.common.WeakHolder;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Pull-to-refresh works only while the header is fully shown.
 */
class MeAppBarListener extends WeakHolder<MeActivity> implements AppBarLayout.OnOffsetChangedListener {

    MeAppBarListener(MeActivity activity) {
        super(activity);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        MeActivity activity = get();
        if (activity != null && activity.refreshLayout != null) {
            activity.refreshLayout.setEnabled(verticalOffset == 0);
        }
    }
}
