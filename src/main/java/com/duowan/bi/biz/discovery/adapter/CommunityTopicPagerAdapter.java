/*
 * A two-tab pager of CommunityTopicMomentFragment pages: tab 0, titled "最新", uses sort 1, and tab
 * 1, titled "最热", uses sort 0. Pages are built lazily in getItem and kept by position, so a
 * position always yields the same instance. setFragmentType affects only pages created after it is
 * called. setPrimaryItem records the visible page, and refreshCurrentFragment asks that page to
 * refresh.
 */
package com.duowan.bi.biz.discovery.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.duowan.bi.biz.discovery.CommunityTopicMomentFragment;

public class CommunityTopicPagerAdapter extends FragmentStatePagerAdapter {
    private int fragmentType;
    /**
     * Keeps every page created, by position, so fragments are reused instead of rebuilt when the
     * state adapter asks again.
     */
    private SparseArray<Fragment> fragmentCache = new SparseArray<>();
    private Fragment currentFragment;

    public CommunityTopicPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    private Fragment createFragment(int type, int sort) {
        return CommunityTopicMomentFragment.newInstance(type, sort);
    }

    @Override
    public Fragment getItem(int position) {
        // A cached page is returned as is, even if fragmentType has changed since it was created.
        Fragment fragment = fragmentCache.get(position);
        if (fragment != null) return fragment;

        // Maps a position to a sort value: 0 gives 1, 1 or anything else gives 0.
        int sort = 0;
        switch (position) {
            case 0: {
                sort = 1;
                break;
            }
            case 1: {
                sort = 0;
                break;
            }
            default: {
                sort = 0;
                break;
            }
        }

        fragment = createFragment(fragmentType, sort);
        if (fragment != null)
        fragmentCache.put(position, fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0: {
                return "最新";
            }
            case 1: {
                return "最热";
            }
            default: {
                return "最新";
            }

        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager re-create every page on notifyDataSetChanged;
        // getItem then hands back the cached instances.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Tracks the page the pager currently shows, for refreshCurrentFragment.
        currentFragment = (Fragment) object;
    }

    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    @Override
    public int getCount() {
        // Fixed at 2 pages, so the default branches above are not reached through the pager.
        return 2;
    }

    /**
     * Does nothing until the pager has reported a primary item; it assumes that item is a
     * CommunityTopicMomentFragment.
     */
    public void refreshCurrentFragment() {
        if (currentFragment != null) {
            ((CommunityTopicMomentFragment) currentFragment).refresh();
        }
    }
}
