/*
 * Lays out a horizontal row of hot image-set tiles. Each DouTuHotImgSet in the list becomes a
 * DouTuImgSetLayout sized from the screen width and added to the end, with a divider drawable
 * between neighbours and 10dp of padding at both ends.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.duowan.bi.R;
import com.duowan.bi.entity.DouTuHotImgSet;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.DensityUtil;
import com.duowan.bi.utils.ScreenUtil;

import java.util.List;

public class DouTuHotImgSetItemLayout extends LinearLayout {

    public DouTuHotImgSetItemLayout(Context context) {
        this(context, null);
    }

    public DouTuHotImgSetItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DouTuHotImgSetItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(LinearLayout.HORIZONTAL);

        // Divider padding insets each divider by 10dp at its ends, which are top and bottom in
        // this horizontal row.
        setDividerPadding(DensityUtil.dip2px(10f, AppContextHolder.getContext().getResources().getDisplayMetrics()));
        setDividerDrawable(this.getResources().getDrawable(R.drawable.doutu_hot_img_item_divider));
        int margin = DensityUtil.dip2px(10f, AppContextHolder.getContext().getResources().getDisplayMetrics());
        setPadding(margin, 0, margin, 0);
        setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

    }

    /**
     * Width of one tile: the screen width minus marginCount gaps of 10dp, divided by 11 and then
     * multiplied by 3. The integer division comes first, so with a 1080px screen at density 3 and
     * four gaps, (1080 - 120) / 11 = 87, and 87 times 3 is 261px.
     */
    private int calcSetWidth(int marginCount) {
        return (ScreenUtil.getScreenWidth(AppContextHolder.getContext())
                - marginCount * DensityUtil.dip2px(10f, AppContextHolder.getContext().getResources().getDisplayMetrics())) / 11 * 3;
    }

    private View createSetView(DouTuHotImgSet hotImgSet) {
        DouTuImgSetLayout setLayout = new DouTuImgSetLayout(getContext());
        // Height is the tile width plus 38dp, 261 + 114 = 375px in that example. The new
        // LayoutParams replace the ones DouTuImgSetLayout set on itself.
        int setHeight = DensityUtil.dip2px(38f, AppContextHolder.getContext().getResources().getDisplayMetrics()) + calcSetWidth(4);
        setLayout.setLayoutParams(new LayoutParams(calcSetWidth(4), setHeight));
        setLayout.setHotImgSet(hotImgSet);
        return setLayout;
    }

    /**
     * Adds one tile per element after any children already present, so a second call adds more
     * tiles instead of replacing them. A null list adds nothing.
     */
    public void setData(List<DouTuHotImgSet> list) {
        if (list != null) {
            for(DouTuHotImgSet hotImgSet : list) {
                addView(createSetView(hotImgSet));
            }
        }
    }
}
