/*
 * Fills a horizontal row with one DouTuImgSetLayout per emoticon pack, separated by divider
 * drawables and padded 10dp on each side. Item width is computed from the screen width, and
 * setData rebuilds all the children, which getImgDataIdAt then reads back by position.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.duowan.bi.R;
import com.duowan.bi.entity.DouTuHotImgSet;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.ScreenUtil;

import java.util.List;

public class DoutuMainHeaderHotEmoPkgLayout extends LinearLayout {

    public DoutuMainHeaderHotEmoPkgLayout(Context context) {
        this(context, null);
    }

    public DoutuMainHeaderHotEmoPkgLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoutuMainHeaderHotEmoPkgLayout(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);

        setOrientation(LinearLayout.HORIZONTAL);
        setDividerPadding(DensityUtil2.dpToPx(10f, AppContextHolder.getAppContext().getResources().getDisplayMetrics()));
        setDividerDrawable(getResources().getDrawable(R.drawable.doutu_hot_img_item_divider));
        int hpadding = DensityUtil2.dpToPx(10f, AppContextHolder.getAppContext().getResources().getDisplayMetrics());
        setPadding(hpadding, 0, hpadding, 0);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }

    private DouTuImgSetLayout createItemLayout(DouTuHotImgSet hotImgSet) {
        DouTuImgSetLayout itemLayout = new DouTuImgSetLayout(getContext());
        // Height is the item width plus 27dp and 11dp more.
        int height = itemWidth(4) + DensityUtil2.dpToPx(27f + 11f, AppContextHolder.getAppContext().getResources().getDisplayMetrics());
        itemLayout.setLayoutParams(new LinearLayout.LayoutParams(itemWidth(4), height));
        itemLayout.setHotImgSet(hotImgSet);
        return itemLayout;
    }

    /**
     * Integer division happens before multiplying by 3. Example: 1080px screen at 3x density, so
     * 10dp is 30px, with gap 4: (1080 - 120) / 11 = 87, times 3 = 261px.
     */
    private int itemWidth(int gap) {
        return (ScreenUtil.getScreenWidth(AppContextHolder.getAppContext()) - DensityUtil2.dpToPx(10f, AppContextHolder.getAppContext().getResources().getDisplayMetrics()) * gap) / 11 * 3;
    }

    /**
     * A null list leaves the current items in place; an empty list removes them all.
     */
    public void setData(List<DouTuHotImgSet> data) {
        if (data != null) {
            removeAllViews();
            for (DouTuHotImgSet set : data) {
                addView(createItemLayout(set));
            }
        }
    }

    /**
     * Returns null past the last child; the cast holds because setData adds only DouTuImgSetLayout
     * children.
     */
    public String getImgDataIdAt(int position) {
        if (getChildCount() > position) {
            return ((DouTuImgSetLayout) getChildAt(position)).getImgDataId();
        }
        return null;
    }
}
