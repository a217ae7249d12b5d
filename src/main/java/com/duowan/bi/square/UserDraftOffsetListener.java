/*
 * Ties pull-to-refresh to the app bar's position: every move of the bar turns the refresh layout
 * on at offset 0 and off at any other offset.
 */
package com.duowan.bi.square;

import com.duowan.bi.common.WeakHolder;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Pull-to-refresh works only while the header is fully shown.
 */
class UserDraftOffsetListener extends WeakHolder<UserDraftListActivity> implements AppBarLayout.OnOffsetChangedListener {

    UserDraftOffsetListener(UserDraftListActivity activity) {
        super(activity);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        UserDraftListActivity activity = get();
        // Does nothing once the activity is collected or before its ptrLayout is set.
        if (activity != null && activity.ptrLayout != null) {
            activity.ptrLayout.setEnabled(verticalOffset == 0);
        }
    }
}
