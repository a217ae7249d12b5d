/*
 * Supplies the two pages of a ViewPager: position 1 is a recommended-materials fragment and any
 * other position a comment fragment, both built from the current MaterialItem. setMaterial stores
 * the item and flag and calls notifyDataSetChanged. Because getItemPosition returns POSITION_NONE,
 * every existing page is then rebuilt with the new material. setPrimaryItem records the displayed
 * fragment for getCurrentFragment.
 */
package com.duowan.bi.tool.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.tool.MaterialEditCommentFragment;
import com.duowan.bi.tool.MaterialRecommendedFragment;

public class MaterialEditBottomPagerAdapter extends FragmentStatePagerAdapter {
    private MaterialItem material;
    private boolean recommendedFlag;

    private Fragment currentFragment;

    public MaterialEditBottomPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setMaterial(MaterialItem material, boolean recommendedFlag) {
        this.material = material;
        this.recommendedFlag = recommendedFlag;
        notifyDataSetChanged();

    }

    @Override
    public Fragment getItem(int position) {
        // material is dereferenced here, so setMaterial must run before the pager asks for pages.
        if (position == 1) {
            return MaterialRecommendedFragment.newInstance(material.bi_id, material.type, recommendedFlag);
        } else {
            return MaterialEditCommentFragment.newInstance(material);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        this.currentFragment = (Fragment) object;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
