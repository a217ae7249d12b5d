/*
 * Pages the name-sticker categories as fragments: the category with id "NameListData" gets the
 * mixed tab fragment and every other category gets the material fragment. setUserName pushes the
 * keyword into the fragments it last created, and getItem applies the stored name to each new one.
 * This way the name reaches fragments whether they are created before or after it is set.
 */
package com.duowan.bi.floatwindow.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.duowan.bi.entity.FaceTemplateCategory;
import com.duowan.bi.floatwindow.FloatWinMaterialFragment;
import com.duowan.bi.floatwindow.FloatWinNameMixTabFragment;

import java.util.ArrayList;

public class FloatWinNamePagerAdapter extends FragmentPagerAdapter {

    private FloatWinMaterialFragment materialFragment;
    private FloatWinNameMixTabFragment nameMixTabFragment;
    /**
     * A private copy of the given list, so later changes to the caller's list don't change the
     * page count.
     */
    private ArrayList<FaceTemplateCategory> categories = new ArrayList<>();

    private String userName;

    public FloatWinNamePagerAdapter(FragmentManager fm, ArrayList<FaceTemplateCategory> categories) {
        super(fm);
        if (categories != null && categories.size() > 0) {
            this.categories.addAll(categories);
        }
    }

    public void setUserName(String userName) {
        this.userName = userName;
        if (nameMixTabFragment != null) {
            nameMixTabFragment.setKeyword(userName);
        }
        if (materialFragment != null) {
            materialFragment.setKeyword(userName);
        }
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Only the most recently created fragment of each kind is kept, so setUserName reaches
        // just those two.
        if ("NameListData".equals(categories.get(position).categoryId)) {
            nameMixTabFragment = FloatWinNameMixTabFragment.newInstance(categories.get(position));
            nameMixTabFragment.setKeyword(userName);
            return nameMixTabFragment;
        } else {
            materialFragment = FloatWinMaterialFragment.newInstance();
            materialFragment.setKeyword(userName);
            return materialFragment;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).categoryName;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
        // keeping existing fragments.
        return POSITION_NONE;
    }


}
