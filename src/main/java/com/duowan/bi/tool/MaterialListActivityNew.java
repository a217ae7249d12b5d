/*
 * Lists materials of the "type" extra in tabbed pages: a tab named "全部" first, then any categories
 * the server returns. initViews sets up the ViewPager and tab strip, returning false when no type
 * is given, and initData shows a loading text and requests page 1 through MaterialListCallback.
 * updateData rebuilds the tab list, and getItem creates a MaterialFragment per tab. Only the "全部"
 * tab also receives the loaded list, total page count and type.
 */
package com.duowan.bi.tool;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.entity.MaterialCategory;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.proto.MaterialListRequest;
import com.duowan.bi.view.PagerSlidingTabStrip;
import com.funbox.lang.wup.CachePolicy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MaterialListActivityNew extends BaseActivity {
    private String materialType;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    @Override
    public boolean initViews() {
        setContentView(R.layout.bi_material_list_layout);

        Intent intent = getIntent();
        materialType = intent.getStringExtra("type");
        // With no type, false is returned before the pager and adapter exist, so pagerAdapter
        // stays null.
        if(TextUtils.isEmpty(materialType))
            return false;

        viewPager = (ViewPager)findView(R.id.material_viewpager);
        tabStrip = (PagerSlidingTabStrip)findView(R.id.material_type_indicator);
        pagerAdapter = new MaterialPagerAdapter(this.getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        setTitleText(intent.getStringExtra("title"));
        return true;
    }

    @Override
    public void bindListeners() {

    }

    MaterialPagerAdapter pagerAdapter;

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public void initData() {
        showLoadingText("加载数据中...");
        loadMaterials(1);
    }
    private void loadMaterials(int pageIndex) {
        MaterialListRequest materialReq = new MaterialListRequest(materialType, pageIndex);

        // Page 1 may be served from cache and then the network; later pages only from the network.
        CachePolicy cachePolicy = pageIndex <= 1 ? CachePolicy.CACHE_NET : CachePolicy.ONLY_NET;
        sendRequest(new MaterialListCallback(MaterialListActivityNew.this), cachePolicy, materialReq);
    }

    class MaterialPagerAdapter extends FragmentPagerAdapter {
        private List<MaterialCategory> categories = new ArrayList<>();
        private List<MaterialItem> allMaterials;
        private int totalPage = 0;

        public MaterialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * A null or empty material list is ignored and the old tabs stay. Example: categories [A,
         * B] give tabs [全部, A, B] with the strip shown; null gives [全部] only, with the strip
         * hidden.
         */
        public void updateData(List<MaterialCategory> categories, List<MaterialItem> materials, int totalPage) {
            if(materials == null || materials.size() <= 0) return;

            this.allMaterials = materials;
            this.totalPage = totalPage;
            this.categories.clear();
            MaterialCategory category = new MaterialCategory();
            category.type = materialType;
            category.name = "全部";
            this.categories.add(category);

            if(categories != null && categories.size() > 0) {
                this.categories.addAll(categories);
                // The strip is told about the new titles before its visibility changes.
                tabStrip.notifyDataSetChanged();
                tabStrip.setVisibility(View.VISIBLE);
            } else {
                tabStrip.notifyDataSetChanged();
                tabStrip.setVisibility(View.GONE);
            }

            notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).name;
        }

        @Override
        public Fragment getItem(int position) {
            MaterialFragment fragment = new MaterialFragment();
            Bundle args = new Bundle();
            args.putSerializable("category", categories.get(position));
            // The all-tab is found by name, so any category named "全部" also gets the full list,
            // page count and type.
            if("全部".equals(categories.get(position).name)) {
                args.putInt("total_page", totalPage);
                args.putString("all_type", materialType);
                args.putSerializable("all_material_list", (Serializable) allMaterials);
            }

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return categories == null ? 0 : categories.size();
        }
    }
}
