/*
 * Shows the moment list on a screen of its own by putting one moment fragment, tagged
 * "MomentFragment", into the given_moment_favor_fl container.
 */
package com.duowan.bi.me;

import android.content.Context;
import android.content.Intent;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.MomentFragment;
import com.duowan.bi.common.BiLazyFragment;

public class GivenMomentFavorActivity extends BaseActivity {
    private BiLazyFragment momentFragment;

    public static void start(Context context) {
        Intent starter = new Intent(context, GivenMomentFavorActivity.class);
        context.startActivity(starter);
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.given_moment_favor_activity);

        setTitle(R.string.given_moment_favor_title);

        // When the activity is recreated, the fragment manager already holds the tagged fragment.
        // Reusing it avoids adding a second list to the same container.
        momentFragment = (BiLazyFragment) getSupportFragmentManager().findFragmentByTag("MomentFragment");
        if (momentFragment != null) {
            momentFragment.setUserVisibleHint(true);
            return true;
        }
        momentFragment = MomentFragment.newInstance(99990000);
        momentFragment.setUserVisibleHint(true);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.given_moment_favor_fl, momentFragment, "MomentFragment")
                .commitAllowingStateLoss();
        return true;
    }

    @Override
    public int getPageId() {
        return 4;
    }
}
