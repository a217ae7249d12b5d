/*
 * Builds one horizontal row of material cards from a list of items, each sized so that three fit
 * across the screen, and opens the material viewer when a card is tapped. The constructor sets the
 * 10dp side padding and the middle dividers that computeItemWidth also subtracts, so the card
 * sizes and the layout agree.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.R;
import com.duowan.bi.tool.view.MaterialCardCellLayout;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.DensityUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.ScreenUtil;

import java.util.List;

public class MaterialSearchResultSetLayout extends LinearLayout {
    private Context context;
    private int itemWidth;
    private int itemHeight;

    public MaterialSearchResultSetLayout(Context context) {
        this(context, null);
    }

    public MaterialSearchResultSetLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setOrientation(LinearLayout.HORIZONTAL);
        setDividerPadding(DensityUtil2.dip2px(10.0f, AppContextHolder.getContext().getResources().getDisplayMetrics()));
        setDividerDrawable(getResources().getDrawable(R.drawable.search_material_item_divider));
        int padding = DensityUtil2.dip2px(10.0f, AppContextHolder.getContext().getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        // Dividers go only between cards; computeItemWidth counts n - 1 of them at 10dp each.
        setShowDividers(SHOW_DIVIDER_MIDDLE);

        itemWidth = computeItemWidth(3);
        // Adds 18dp below the square image area for the caption, e.g. a 320px width at density 3
        // gives 320 + 54 = 374px.
        itemHeight = itemWidth + DensityUtil.dip2px(context, (15.0+3.0));
    }

    private MaterialCardCellLayout createCell(){
        MaterialCardCellLayout cellLayout = new MaterialCardCellLayout(context);
        cellLayout.setDiscretSize(18, 13);
        cellLayout.setTextColor(0xff666666);

        return cellLayout;
    }

    /**
     * Cards are appended, not replaced, so calling this twice shows both lists; every card shares
     * the same params object.
     */
    public void setData(List<MaterialItem> itemList){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);

        for (MaterialItem item: itemList) {
            MaterialCardCellLayout cellLayout = createCell();
            addView(cellLayout, params);
            cellLayout.bindData(item, true);
            cellLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageViewerLauncher.openMaterial(MaterialSearchResultSetLayout.this.getContext(), item, null, 3, 0);
                }
            });
        }
    }

    /**
     * @param n 一行排列n个
     * @return 根据一行排列几个计算每项宽度，排列方式总宽度：[每项宽度*3+分割线宽度*2+左右边边距]
     */
    private int computeItemWidth(int n){
        // Example at 1080px width and density 3: 10dp is 30px, the dividers take 2 * 30 = 60, the
        // padding 60, so (1080 - 60 - 60) / 3 = 320; an n of 0 or less gives 0.
        if(n > 0){
            int divideredWidth = (n - 1) * DensityUtil2.dip2px(10.0f, AppContextHolder.getContext().getResources().getDisplayMetrics());
            int padding = DensityUtil2.dip2px(10.0f, AppContextHolder.getContext().getResources().getDisplayMetrics())*2;
            return (ScreenUtil.getScreenWidth(AppContextHolder.getContext()) - divideredWidth - padding)/n;
        }

        return 0;
    }
}
