/*
 * Binds category items into a horizontally scrolling list in which each cell is sized so about 5.5
 * items fit across the screen, and only the first item gets a left inset. When the data source is
 * set to DataFrom.Net, exposure events go to HiidoSDK through reportItemShow. Attach-time
 * reporting also requires setReportExposure(true), while reportVisibleItems checks only the source
 * and the layout manager.
 */
package com.duowan.bi.biz.tool.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.duowan.bi.utils.AppContextHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.entity.MainCategory;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.wup.DataFrom;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.defs.obj.Property;

import java.util.List;

public class ToolMainCategoryAdapter extends BaseQuickAdapter<MainCategory, BaseViewHolder> {

    private DataFrom dataFrom;

    /** 是否上报曝光 */
    private boolean reportExposure;

    private final int itemWidth;
    private final int itemPadding;
    public ToolMainCategoryAdapter(Context context) {
        super(R.layout.tool_main_category_item_layout);

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The padding is 11 dp converted to pixels.
        itemPadding = (int) (11 * context.getResources().getDisplayMetrics().density);
        // Example: with a 1080 px screen at density 3, the padding is 33, so each item is
        // (int)((1080 - 33) / 5.5) = 190 px wide.
        itemWidth = (int) ((screenWidth - itemPadding) / 5.5f);
    }

    @Override
    protected void convert(BaseViewHolder holder, MainCategory category) {
        SimpleDraweeView categoryIcon = holder.getView(R.id.category_icon_sdv);
        TextView categoryName = holder.getView(R.id.category_name_tv);
        ImageSelectorUtil.loadImage(categoryIcon, category.icon);
        categoryName.setText(category.name);

        View convertView = holder.getView(R.id.convert_view);
        // Width and padding are set on every bind because recycled views may come from another
        // position. Only position 0 gets the left padding.
        convertView.getLayoutParams().width = itemWidth;
        convertView.setPadding(holder.getAdapterPosition() == 0 ? itemPadding : 0, 0, 0, 0);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Each attach of an item reports it again, so scrolling back and forth repeats exposures.
        if (DataFrom.Net == dataFrom && reportExposure) {
            if (null != holder && null != getData()) {
                reportItemShow(getData().get(holder.getAdapterPosition()), holder.getAdapterPosition());
            }
        }
    }

    public void setReportExposure(boolean reportExposure) {
        this.reportExposure = reportExposure;
    }

    public void setDataFrom(DataFrom dataFrom) {
        this.dataFrom = dataFrom;
    }

    /**
     * 上报界面中可见的item
     */
    public void reportVisibleItems() {
        if (null == getRecyclerView() || null == getRecyclerView().getLayoutManager() || DataFrom.Net != dataFrom) {
            return;
        }

        // Only LinearLayoutManager is handled; any other manager reports nothing.
        if (getRecyclerView().getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
            if (layoutManager == null) {
                return;
            }

            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();

            if (firstVisible < 0 || lastVisible < firstVisible) {
                return;
            }

            List<MainCategory> dataes = getData();
            if (dataes == null) {
                return;
            }

            for (int i = firstVisible; i <= lastVisible; i++) {
                // Positions beyond the data size, such as header or footer rows, are skipped.
                if (dataes.size() > i) {
                    reportItemShow(dataes.get(i), i);
                }
            }
        }
    }

    public void reportItemShow(MainCategory category, int pos) {
        if (null == category) {
            return;
        }

        final String STATISTIC_SUB = "13201";
        final String STATISTIC_SUB_KEY = "0004";
        Property property = new Property();
        property.putString("key1", category.name);
        // The reported position is 1-based, so position 0 is sent as "1".
        property.putString("key2", String.valueOf(pos + 1));
        HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), STATISTIC_SUB, STATISTIC_SUB_KEY, property);
    }
}
