/*
 * Supplies one MaterialLibListFragment page per category name in an ordered list, and uses the
 * same names as tab titles. New names are added through addCateTabDatas, which notifies the pager.
 * imageProgress and pushId are handed to each page when it is built, and the page the pager marks
 * as primary is remembered for getCurrentFragment.
 */
package com.duowan.bi.materiallibrary;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CateTabItemPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> cateTabDatas = new ArrayList<>();
    private HashMap<Integer, Fragment> mCurrentPrimaryFragments = new HashMap<>();
    private String imageProgress;
    private long pushId;
    private Fragment currentFragment;

    /**
     * POSITION_NONE makes the pager drop and rebuild every page after notifyDataSetChanged, so a
     * replaced tag list cannot keep showing old pages.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public CateTabItemPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setImageProgress(String imageProgress) {
        this.imageProgress = imageProgress;
    }

    /**
     * Returns the live list; changing it directly does not notify the pager.
     */
    public ArrayList<String> getCateTabDatas() {
        return cateTabDatas;
    }

    @Override
    public int getCount() {
        return cateTabDatas == null ? 0 : cateTabDatas.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Index 0 to size-1 is valid; anything beyond that means pages were asked for before their
        // names were added.
        if (cateTabDatas == null || cateTabDatas.size() <= position) {
            throw new IllegalStateException("mCateTabDatas must be set before this.");
        }
        // imageProgress and pushId are read when each page is built, so set them before the pager
        // first builds its pages.
        return MaterialLibListFragment.newInstance(cateTabDatas.get(position), imageProgress, pushId);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return cateTabDatas.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
    }

    public void setPushId(long pushId) {
        this.pushId = pushId;
    }

    /**
     * A null or empty list returns early, so it cannot be used to clear the tabs. With
     * needClearOld set, the new names replace the old ones; otherwise they are added after them.
     */
    public void addCateTabDatas(List<String> tagList, boolean needClearOld) {
        if (tagList == null || tagList.size() <= 0) {
            return;
        }
        if (needClearOld) {
            cateTabDatas.clear();
        }

        cateTabDatas.addAll(tagList);

        notifyDataSetChanged();
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
