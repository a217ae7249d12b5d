/*
 * Shows a tab strip above a ViewPager whose pages are ToolHeaderPagerItemLayout grids, with a
 * footer row below the pager. loadData requests the recommend list with a cache-then-network
 * policy. The weakly held callback fills MaterialPagerAdapter, refreshes the tab strip and posts a
 * selection of page 0, or hides the whole view when the list is empty. Page changes come from the
 * tab strip through pageListener, which refreshes the footer, reports tab events and forwards each
 * callback to the listener given to setPageChangeListener. The footer's tag holds the current
 * material, and a click on the footer opens that material's more URL.
 */
package com.duowan.bi.tool.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.R;
import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.entity.ToolMaterialTabStripRsp;
import com.duowan.bi.entity.ToolTabStripMaterial;
import com.duowan.bi.entity.ToolTabStripMaterialUnit;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.RecommendListRequest;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.view.PagerSlidingTabStrip;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ToolHeaderPagerLayout extends LinearLayout {
    private Context context;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private View moreContainer;
    private TextView moreText;
    private ImageView moreIcon;
    /**
     * Optional outside listener. Every forwarding callback reads it when it fires, so it can be
     * set or replaced at any time.
     */
    private ViewPager.OnPageChangeListener externalPageListener;
    /**
     * Kept so that selectFirstPage can call it directly when the pager is already on page 0.
     */
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * Created in initPager. Both the load callback and pageListener use it, so the constructor
     * must build it before any data or page event can arrive.
     */
    private MaterialPagerAdapter adapter;

    public ToolHeaderPagerLayout(Context context) {
        this(context, null);
    }

    public ToolHeaderPagerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolHeaderPagerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.tool_header_pager_item_layout, this);
        setOrientation(VERTICAL);
        this.context = context;
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tool_header_tabstrip);
        viewPager = (ViewPager) findViewById(R.id.content_viewpager);

        moreContainer = findViewById(R.id.more_tabstrip_material_rl);
        moreText = (TextView) findViewById(R.id.more_tv);
        moreIcon = (ImageView) findViewById(R.id.more_iv);

        // Views are looked up first, then the footer click, pager size and adapter are set,
        // because each of these steps uses the fields found above.
        bindMoreClick();
        initPagerParams();
        initPager();
    }


    public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
        externalPageListener = listener;
    }

    private void initPagerParams() {
        // The pager height is fixed at twice 130dp, for example 2 × 390 = 780px at 3x density,
        // whatever its pages contain.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil2.dip2px(130.0f) * 2);
        viewPager.setLayoutParams(params);
    }

    private void initPager() {
        viewPager.setAdapter(adapter = new MaterialPagerAdapter(context));
        tabStrip.setViewPager(viewPager);
        pageListener = createPageListener();
        // The listener goes to the tab strip rather than the pager, because the strip was given
        // the pager above and relays its page changes.
        tabStrip.setOnPageChangeListener(pageListener);
    }

    private ViewPager.OnPageChangeListener createPageListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (externalPageListener != null) {
                    externalPageListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (externalPageListener != null) {
                    externalPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // getMaterial returns null for a position past the end. setMoreLayout then clears
                // the footer, and no event is reported.
                ToolTabStripMaterial material = adapter.getMaterial(position);
                setMoreLayout(material);
                // Page 0 is left out of ToolHeadTabClickEvent. Other pages report the tab title
                // each time they are selected.
                if (position != 0 && material != null) {
                    ReportEventCall.reportEventWithContent("ToolHeadTabClickEvent", material.getsTitle());
                }

                if (externalPageListener != null) {
                    externalPageListener.onPageSelected(position);
                }
            }
        };
    }

    /**
     * Posted, so it runs after the current data update has finished. It moves the pager back to
     * page 0, or calls the listener directly when the pager is already there, so the footer and
     * the outside listener are refreshed for page 0.
     */
    private void selectFirstPage() {
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (viewPager.getCurrentItem() != 0) {
                    // Moving the pager reports onPageSelected(0) through the tab strip.
                    viewPager.setCurrentItem(0, false);
                } else {
                    // The pager does not report a selection of the page it is already on, so the
                    // listener is called directly to update the footer for the new data.
                    pageListener.onPageSelected(0);
                }
            }
        });
    }

    private void bindMoreClick() {
        moreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                // The tag is null when setMoreLayout chose the short-list footer or had no
                // material, so such clicks do nothing.
                if (tag == null || !(tag instanceof ToolTabStripMaterial)) {
                    return;
                }
                String moreUrl = ((ToolTabStripMaterial) tag).getsMoreUrl();
                if (TextUtils.isEmpty(moreUrl)) return;
                ImageViewerLauncher.openUrl(context, moreUrl);
                MobclickAgent.onEvent(context, "mainpagematerialallevent", moreUrl);
                ReportEventCall.reportEventWithContent("MainPageMaterialAllEvent", moreUrl);
            }
        });
    }

    public void loadData() {
        // The view's hashCode is the request key, and cancelRequests cancels by the same key.
        ProtoRequest.create(hashCode(), new RecommendListRequest())
                .execute(CachePolicy.CACHE_NET, new PagerLoadCallback(this));
    }

    public void cancelRequests() {
        ProtoRequest.cancel(hashCode());
    }

    /**
     * Response handler tied to the layout through WeakHolder. When get() returns null, the
     * response is dropped.
     */
    private static class PagerLoadCallback extends WeakHolder<ToolHeaderPagerLayout> implements ProtoCallback2 {
        public PagerLoadCallback(ToolHeaderPagerLayout ref) {
            super(ref);
        }

        @Override
        public void onResponse(ProtoResponse response) {
            ToolHeaderPagerLayout host = get();
            if (host != null) {
                // A network reply that reports no update is ignored, so whatever the cache
                // delivered stays on screen. Cached replies always go on to be applied.
                if (response.resultCode == ResponseCode2.NO_UPDATE && DataFrom.Net == response.dataFrom) {
                    return;
                }
                ArrayList<ToolTabStripMaterial> list = response.getResponse(RecommendListRequest.class);
                // A null or empty list hides the whole layout with GONE. Otherwise the data is
                // replaced, the tabs are rebuilt from the adapter titles, and page 0 is selected
                // once the update has settled.
                if (list != null && list.size() > 0) {
                    host.setVisibility(VISIBLE);
                    host.adapter.updateMaterials(list, true);
                    host.tabStrip.notifyDataSetChanged();
                    host.selectFirstPage();
                } else {
                    host.setVisibility(GONE);
                }
            }
        }
    }

    private static class MaterialPagerAdapter extends PagerAdapter {
        /**
         * Pages removed by destroyItem wait here until instantiateItem takes them from the head.
         */
        private LinkedList<ToolHeaderPagerItemLayout> recycledViews = null;
        private Context context;
        private ArrayList<ToolTabStripMaterial> materials = null;

        public MaterialPagerAdapter(Context context) {
            this.context = context;
            recycledViews = new LinkedList<>();
            materials = new ArrayList<>();
        }

        public void updateMaterials(List<ToolTabStripMaterial> list, boolean replace) {
            if (replace) {
                materials.clear();
            }
            materials.addAll(list);
            // getItemPosition always answers POSITION_NONE, so this notification makes the pager
            // drop and rebuild every live page with the new materials.
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // A destroyed page is queued for reuse instead of being discarded.
            recycledViews.add((ToolHeaderPagerItemLayout) object);
        }

        @Override
        public int getCount() {
            return materials.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position < materials.size()) {
                ToolTabStripMaterial material = materials.get(position);
                if (material != null) {
                    String sTitle = material.getsTitle();
                    if (sTitle != null) {
                        return sTitle;
                    }
                }
            }
            return "";
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every existing page is treated as gone on each data change, which forces a rebind
            // through instantiateItem.
            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            ToolHeaderPagerItemLayout layout = (ToolHeaderPagerItemLayout) object;
        }

        @Override
        public ToolHeaderPagerItemLayout instantiateItem(ViewGroup container, int position) {
            ToolHeaderPagerItemLayout itemLayout = null;
            if (recycledViews.size() > 0) {
                itemLayout = recycledViews.pop();
            }
            if (itemLayout == null) {
                itemLayout = new ToolHeaderPagerItemLayout(context);
            }
            // position comes from the pager and is below getCount. A null entry shows an INVISIBLE
            // page with no cards.
            ToolTabStripMaterial material = materials.get(position);
            if (material != null) {
                itemLayout.setMaterials(material.getsMaterialList());
                itemLayout.setTag(material);
            } else {
                itemLayout.setVisibility(View.INVISIBLE);
            }
            // Setting the index on every bind matters because a recycled layout may come from a
            // different position, and only index 0 records card-click events.
            itemLayout.setIndex(position);
            container.addView(itemLayout);

            return itemLayout;
        }

        public ToolTabStripMaterial getMaterial(int position) {
            if (materials != null && position < materials.size()) {
                return materials.get(position);
            }
            return null;
        }
    }

    /**
     * With a null material, the footer gets empty text, no icon, the default color and 13sp, and
     * its tag is null.
     */
    private void setMoreLayout(ToolTabStripMaterial material) {
        Drawable drawable = null;
        String text = "";
        int textColor = R.color.bg_tool_pager_end_color;
        int textSize = 13;
        if (material != null) {
            ArrayList<ToolTabStripMaterialUnit> materialsTmp = material.getsMaterialList();
            // With 6 or more units, the footer shows the view-all text, an arrow and 15sp text in
            // the more color, and keeps the material as its tag. With fewer units, for example 5,
            // it shows the end text and icon and clears the material, so a footer click does
            // nothing.
            if (materialsTmp != null && materialsTmp.size() >= 6) {
                text = "查看全部";
                drawable = getResources().getDrawable(R.drawable.tool_main_arrow_more);
                textColor = R.color.bg_tool_pager_more_color;
                textSize = 15;
            } else {
                text = "新鲜素材，放心食用";
                drawable = getResources().getDrawable(R.drawable.tool_main_pager_end_icon);
                textSize = 13;
                material = null;
            }
        }
        moreContainer.setTag(material);
        moreText.setText(text);
        moreIcon.setImageDrawable(drawable);
        // textColor holds a color resource id, so it is resolved here instead of being passed on
        // directly.
        moreText.setTextColor(getResources().getColor(textColor));
        moreText.setTextSize(textSize);
    }
}
