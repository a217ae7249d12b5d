/*
 * Supplies the pages and tab titles of a pager of music categories, optionally preceded by a
 * local-music page. When hasLocalTab is set, every position is shifted down by one before it
 * indexes the category list, so getItem, getCount and getPageTitle must agree on that offset. The
 * list is filled through setCategories or updateCategories, which notify the pager so it rebuilds
 * its pages.
 */
package com.yy.bimodule.music.adapter;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.yy.bimodule.music.LocalMusicListFragment;
import com.yy.bimodule.music.MusicListFragment;
import com.yy.bimodule.music.R;
import com.bi.musicstore.music.MusicCategory;
import com.yy.bimodule.music.filter.IDisplayFilter;

import java.util.ArrayList;
import java.util.List;

public class MusicMenuFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    /**
     * Owned by the adapter: callers' lists are copied in with addAll, and getCategories hands out
     * this same live list.
     */
    private List<MusicCategory> categories;
    private boolean hasLocalTab;
    private IDisplayFilter displayFilter;

    public MusicMenuFragmentPagerAdapter(Context context, FragmentManager fm, boolean hasLocalTab,
            IDisplayFilter displayFilter) {
        super(fm);
        this.context = context;
        this.hasLocalTab = hasLocalTab;
        this.displayFilter = displayFilter;
        categories = new ArrayList<>();
    }


    @Override
    public Fragment getItem(int position) {
        // Example with hasLocalTab and three categories: position 0 is the local page, and
        // position 3 becomes index 2, the last category.
        if (position == 0 && hasLocalTab) {
            return LocalMusicListFragment.newInstance(displayFilter);
        } else if (hasLocalTab) {
            position = position - 1;
        }
        if (categories != null && categories.size() > position) {
            MusicCategory musicCategory = categories.get(position);
            return MusicListFragment.newInstance(musicCategory.id, musicCategory.name);
        } else {
            // Reached when a page is requested before its category is present, e.g. position 1
            // with the local tab and an empty list.
            throw new IllegalStateException("musicCategoryList must be set before this.");
        }
    }

    @Override
    public int getCount() {
        if (hasLocalTab) {

            // The extra one counts the local page, so with no categories the pager still shows the
            // local tab alone.
            return categories != null ? categories.size() + 1 : 1;
        } else {
            return categories == null ? 0 : categories.size();
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title;
        if (position == 0 && hasLocalTab) {
            title = context.getString(R.string.ms_local);
        } else {
            if (hasLocalTab) {
                position = position - 1;
            }
            // Out-of-range positions give an empty title here rather than throwing as getItem
            // does.
            if (position < 0 || position >= categories.size()) {
                title = "";
            } else {
                title = categories.get(position).name;
            }
        }

        return title;
    }

    /**
     * 拿所有的分类数据
     */
    public List<MusicCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<MusicCategory> categories) {
        updateCategories(categories, true);
    }

    /**
     * With isForceUpdate false the new categories are appended and the pager is notified only if
     * something was added. With true the list is replaced and the pager is always notified, so
     * passing null or an empty list clears every category page.
     */
    public void updateCategories(List<MusicCategory> categories, boolean isForceUpdate) {
        if (isForceUpdate) {
            this.categories.clear();
        }

        boolean isDataChanged = false;
        if (categories != null && categories.size() > 0) {
            this.categories.addAll(categories);
            isDataChanged = true;
        }

        if (isForceUpdate || isDataChanged) {
            notifyDataSetChanged();
        }
    }


}
