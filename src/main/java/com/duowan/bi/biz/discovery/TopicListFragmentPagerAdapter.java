package com.duowan.bi.biz.discovery;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.duowan.bi.wup.ZB.TotalBarItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One topic list page per group of topics (bars) of the discovery page.
 */
public class TopicListFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private final List<TotalBarItem> items = new ArrayList<>();

    public TopicListFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(List<TotalBarItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return TopicListFragment.newInstance(items.get(position));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * The groups carry no name of their own, so they are numbered.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "话题" : "话题" + (position + 1);
    }
}
