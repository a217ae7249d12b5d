/*
 * Supplies the pages of a fragment pager from an IFragmentAdapterConfig. Count, fragments and
 * titles all come from it, passing the stored context along.
 */
package com.duowan.bi.biz.comment.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.duowan.bi.biz.comment.config.IFragmentAdapterConfig;

public class ResourceFragmentPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private IFragmentAdapterConfig config;

    public ResourceFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * Must be set before the pager first asks for a count, since getCount reads config without a
     * null check.
     */
    public void setConfig(IFragmentAdapterConfig config) {
        this.config = config;
    }

    @Override
    public int getCount() {
        return config.getCount();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment for the position yet, so
        // the config should return a new instance each time.
        return config.getItemFragment(context, position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return config.getItemTitle(context, position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        Fragment fragment = (Fragment) object;
    }
}
