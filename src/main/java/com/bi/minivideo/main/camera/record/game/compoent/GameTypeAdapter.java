/*
 * Pager adapter for one expression category list. It keeps its own copy of the categories and an
 * item map keyed by typeId; getItem creates a GameTypeComponent per page with the category name
 * and typeId in its arguments and this adapter as data source, so pages read their items through
 * getDataByType. It also supplies custom tab views to PagerSlidingTabStrip, colored by each
 * category's selected flag, which updateTabSelection changes when the strip's decorator reports a
 * selection.
 */
package com.bi.minivideo.main.camera.record.game.compoent;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.data.GameCategory;
import com.yy.mobile.ui.widget.PagerSlidingTabStrip;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameTypeAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.CustomTabProvider, GameTypeComponent.IDataSource {

    /**
     * An adapter-owned list refilled by the constructor and setData, so later changes to the
     * caller's list do not change the page count until setData runs.
     */
    private List<GameCategory> types = new ArrayList<>();
    private Map<Integer, List<GameItem>> gameItemMap;
    private Context context;

    public GameTypeAdapter(Context context, FragmentManager fm, List<GameCategory> types) {
        super(fm);
        this.context = context;
        if (types != null) {
            this.types.addAll(types);
        }
    }

    /**
     * Null types keep the previous categories, but the item map is always replaced, even by null,
     * and the pager is always notified.
     */
    public void setData(List<GameCategory> types, Map<Integer, List<GameItem>> items) {
        MLog.info("GameTypeAdapter", "setDatas mGameItemSparseArray:" + items);
        this.gameItemMap = items;
        if (types != null) {
            this.types.clear();
            this.types.addAll(types);
        }
        super.notifyDataSetChanged();
    }

    /**
     * Left empty, so saved page state is not read back and pages are rebuilt through getItem.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public int getCount() {
        return types.size();
    }

    /**
     * Returns null before the first setData, after a null map or when the map has no list for the
     * type.
     */
    @Override
    public List<GameItem> getDataByType(int type) {
        if (gameItemMap == null) {
            return null;
        }
        return gameItemMap.get(type);
    }

    /**
     * With no categories a plain empty Fragment is returned as a placeholder.
     */
    @Override
    public Fragment getItem(int position) {
        if (types.size() != 0) {
            Bundle args = new Bundle();
            args.putString("KEY_TYPE_NAME", types.get(position).getName());
            args.putInt("KEY_TYPE_ID", types.get(position).getTypeId());

            GameTypeComponent fragment = GameTypeComponent.newInstance(args);
            fragment.setDataSource(this);
            return fragment;
        } else {
            return new Fragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return types.get(position).getName();
    }

    @Override
    public View getPageViewLayout(int position) {
        if (types != null && types.size() > 0) {
            return createTabView(types.get(position), position);
        }
        return null;
    }

    private View createTabView(GameCategory category, int position) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.layout_game_tab, null, false);
        bindTabView(tabView, category, position);
        return tabView;
    }

    /**
     * The first tab loses its padding, and the category's selected flag picks the highlight or dim
     * text color.
     */
    private void bindTabView(View tabView, GameCategory category, int position) {
        TextView textView = tabView.findViewById(R.id.tv_tab_name);
        textView.setText(category.getName());
        if (position == 0) {
            textView.setPadding(0, 0, 0, 0);
        }
        if (category.isSelected()) {
            textView.setTextColor(Color.parseColor("#FFFFE000"));
        } else {
            textView.setTextColor(Color.parseColor("#AAFFFFFF"));
        }
    }

    /**
     * Out-of-range positions are ignored; otherwise the flag is stored on the category object
     * itself, so it persists when tab views are rebuilt through getPageViewLayout.
     */
    public void updateTabSelection(View v, int position, boolean selected) {
        if (FP.empty(types) || position < 0 || position >= types.size()) {
            return;
        }
        GameCategory categoryData = types.get(position);
        categoryData.setSelected(selected);
        bindTabView(v, categoryData, position);
    }
}
