/*
 * Serves pages from an in-memory fragment list and an optional title list. getItemPosition answers
 * POSITION_NONE for every object, so each notifyDataSetChanged rebuilds all pages. destroyItem is
 * empty, so when a page leaves, FragmentStatePagerAdapter neither removes its fragment nor saves
 * its state.
 */
package com.bi.baseui.viewpager;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles;

    protected MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With no titles, every page gets an empty title; a title list shorter than the fragment
        // list throws IndexOutOfBoundsException.
        if (titles == null) {
            return "";
        }
        return titles.get(position);
    }
}
