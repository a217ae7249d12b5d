/*
 * Supplies the community pages: position 0 is recommended moments, 1 is discovery and 2 is
 * followed moments. Each position's fragment is created once and kept in a SparseArray, so getItem
 * keeps returning the same instance. setPrimaryItem records the visible fragment for the host
 * fragment's events and tab re-clicks.
 */
package com.duowan.bi.biz.discovery;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.duowan.bi.biz.discovery.other.RecommendedMomentDataPolicy;

/**
 * 社区页的分页：推荐、发现、关注
 */
public class CommunityMainPagerAdapter extends FragmentStatePagerAdapter {
    private Fragment primaryFragment;
    /**
     * Fragments keyed by page position. Null results from createFragment are not stored.
     */
    private SparseArray<Fragment> fragmentCache = new SparseArray<>();

    public CommunityMainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);

    }

    public Fragment getPrimaryFragment() {
        return primaryFragment;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragmentCache.get(position);
        if (fragment != null) {
            return fragment;
        }
        fragment = createFragment(position);
        if (fragment != null) {
            fragmentCache.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // FragmentStatePagerAdapter passes the fragment it instantiated, so the cast holds for
        // items from getItem.
        primaryFragment = (Fragment) object;
    }

    private Fragment createFragment(int position) {
        if (position == 0) {
            return MomentFragment.newInstance(0,
                    new RecommendedMomentDataPolicy());
        } else if (position == 1) {
            return DiscoveryFragment.newInstance();
        } else {
            // Any position other than 0 and 1, which in practice is 2, gets a MomentFragment with
            // type 5.
            return MomentFragment.newInstance(5);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "推荐";
            case 1:
                return "发现";
            case 2:
                return "关注";
        }

        // Positions outside 0 to 2 get an empty title.
        return "";
    }

    @Override
    public int getCount() {
        return 3;
    }

    public void refreshPrimaryFragment(View v) {
        final Fragment fragment = primaryFragment;
        // Only moment pages scroll to top; the discovery page ignores a re-tap.
        if (fragment != null && fragment instanceof MomentFragment) {
            ((MomentFragment) fragment).scrollToTop();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page count as changed when notifyDataSetChanged is called, so
        // the pager rebuilds each one.
        return POSITION_NONE;
    }
}
