/*
 * Builds a sectioned list from `DouTuDisplayItem` rows. Type 1 rows show a section title. Type 2
 * rows show up to four image-set cells side by side. Each row type inflates its own layout and
 * caches a holder in the view tag, and the view-type overrides keep recycling within one type.
 * Cell width is derived from screen width, and height adds a fixed 38dp.
 */
package com.duowan.bi.doutu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.doutu.bean.DouTuDisplayItem;
import com.duowan.bi.doutu.view.DouTuImgSetLayout;
import com.duowan.bi.entity.DouTuHotImgSet;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.DensityUtil;
import com.duowan.bi.utils.ScreenUtil;

import java.util.List;

public class ImgSetAdapter extends BaseListAdapter<DouTuDisplayItem> {

    /**
     * Must match the four `DouTuImgSetLayout` cells in the holder and the `cells` array in
     * `getImgSetView`.
     */
    private final int ROW_COLUMNS = 4;

    public ImgSetAdapter(Context context) {
        super(context);
    }

    /**
     * Android requires every value from `getItemViewType` to fall in 0..9 for this count.
     */
    @Override
    public int getViewTypeCount() {
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the item type lets the `ListView` pass each branch only a `convertView` of its
        // own layout, so the tag casts in the helpers hold.
        return items.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only types 1 and 2 are inflated here; for any other type the given `convertView` is
        // returned unchanged.
        if (1 == items.get(position).type) {
            convertView = getTitleView(position, convertView, parent);
        } else if (2 == items.get(position).type) {
            convertView = getImgSetView(position, convertView, parent);
        }
        return convertView;
    }

    /**
     * 获取图集展示view
     */
    private View getImgSetView(int position, View convertView, ViewGroup parent) {
        ImgSetHolder imgSetHolder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.doutu_img_sort_list_item_hot_img_set, parent, false);
            imgSetHolder = new ImgSetHolder(convertView);
        } else {
            imgSetHolder = (ImgSetHolder)convertView.getTag();
        }

        // The holder's existing `LayoutParams` are changed in place, then set again so the cells
        // re-layout.
        int w = computeWidth(ROW_COLUMNS);
        LinearLayout.LayoutParams lp0 =
                (LinearLayout.LayoutParams)imgSetHolder.imgSet0.getLayoutParams();

        LinearLayout.LayoutParams lp1 =
                (LinearLayout.LayoutParams)imgSetHolder.imgSet1.getLayoutParams();

        LinearLayout.LayoutParams lp2 =
                (LinearLayout.LayoutParams)imgSetHolder.imgSet2.getLayoutParams();

        LinearLayout.LayoutParams lp3 =
                (LinearLayout.LayoutParams)imgSetHolder.imgSet3.getLayoutParams();

        lp3.width = w;
        lp2.width = w;
        lp1.width = w;
        lp0.width = w;

        // For example, with 3px per dp on a 1080px screen: (1080 − 90 − 60) / 4 = 232px wide, and
        // 232 + 114 = 346px tall.
        int h = w + DensityUtil.dip2px(context, 38.0);
        lp3.height = h;
        lp2.height = h;
        lp1.height = h;
        lp0.height = h;

        imgSetHolder.imgSet0.setLayoutParams(lp0);
        imgSetHolder.imgSet1.setLayoutParams(lp1);
        imgSetHolder.imgSet2.setLayoutParams(lp2);
        imgSetHolder.imgSet3.setLayoutParams(lp3);

        List<DouTuHotImgSet> hotImgSets = items.get(position).sets;
        // Each cell with a set is rebound and shown; cells past the last set are hidden.
        DouTuImgSetLayout[] cells = {imgSetHolder.imgSet0, imgSetHolder.imgSet1, imgSetHolder.imgSet2, imgSetHolder.imgSet3};
        for (int i = 0; i < ROW_COLUMNS; i++) {
            if (hotImgSets != null && i < hotImgSets.size()) {
                cells[i].setVisibility(View.VISIBLE);
                cells[i].setHotImgSet(hotImgSets.get(i));
            } else {
                // `INVISIBLE`, not `GONE`, so an incomplete row keeps the space of the missing
                // cells and the other cells keep their width and position.
                cells[i].setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * 获取标题展示View
     */

    private View getTitleView(int position, View convertView, ViewGroup parent) {
        TitleHolder titleHolder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.doutu_img_sort_list_item_title, parent, false);
            titleHolder = new TitleHolder(convertView);
        } else {
            titleHolder = (TitleHolder)convertView.getTag();
        }

        // Title rows only read `name` from the item; `sets` is used only by type 2 rows.
        DouTuDisplayItem sort3 = items.get(position);
        titleHolder.titleView.setText(sort3.name);
        return convertView;
    }


    private static class TitleHolder {
        //标题容器
        TextView titleView;

        TitleHolder(View itemView) {
            titleView = itemView.findViewById(R.id.img_sort_name_tv);
            itemView.setTag(this);
        }
    }


    /**
     * 图集的布局
     */
    private static class ImgSetHolder {

        //图集 容器
        DouTuImgSetLayout imgSet0;// 图集容器0
        DouTuImgSetLayout imgSet1;// 图集容器1
        DouTuImgSetLayout imgSet2;// 图集容器2
        DouTuImgSetLayout imgSet3;// 图集容器3

        ImgSetHolder(View itemView) {
            imgSet0 = itemView.findViewById(R.id.img_set0);
            imgSet1 = itemView.findViewById(R.id.img_set1);
            imgSet2 = itemView.findViewById(R.id.img_set2);
            imgSet3 = itemView.findViewById(R.id.img_set3);
            // The tag set here is what `getImgSetView` casts back from a recycled view.
            itemView.setTag(this);
        }
    }

    /**
     * 计算单个图集宽度
     */
    private int computeWidth(int column) {
        int size = 0;
        if (column > 0) {
            // Same formula as `computeCellSize` in `HotImgAdapter`: three 10dp gaps and two 10dp
            // side paddings are subtracted before dividing by four.
            int hPaddingSpace = (column - 1) * DensityUtil2.dp2px(10, AppContextHolder.getAppContext().getResources().getDisplayMetrics());
            int horizontalPadding = DensityUtil2.dp2px(10, AppContextHolder.getAppContext().getResources().getDisplayMetrics()) * 2;
            int itemViewWidth = ScreenUtil.getScreenWidth(AppContextHolder.getAppContext()) - hPaddingSpace - horizontalPadding;
            size = itemViewWidth / column;
        }
        return size;
    }

}
