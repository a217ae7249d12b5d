/*
 * Shows a titled, horizontally scrolling strip of recommended material cards plus a "more" button.
 * setData rebuilds the strip from a material set, and each card opens its action URL and logs an
 * event when tapped. The more button opens the all-categories screen, and isTouching reports
 * whether the inner scroll view is being touched.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.duowan.bi.R;
import com.duowan.bi.entity.ToolTabStripMaterial;
import com.duowan.bi.entity.ToolTabStripMaterialUnit;
import com.duowan.bi.tool.MaterialAllSortActivity;
import com.duowan.bi.tool.view.MaterialCardCellLayout;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.DensityUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.StatisticsUtil2;

public class RecdMaterialSetHorScrollLayout extends LinearLayout implements View.OnClickListener {
    private TextView titleView;
    private LinearLayout contentLayout;
    private RecdMaterialSetHorScrollView scrollView;
    private View moreButton;

    /**
     * These are static, so every instance shares one size, and each new instance recomputes it
     * from the current screen width.
     */
    private static int itemWidth;
    private static  int itemHeight;

    public RecdMaterialSetHorScrollLayout(Context context) {
        this(context, null);
    }

    public RecdMaterialSetHorScrollLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.inflate(context, R.layout.recd_material_set_hor_scroll_layout, this);
        titleView = (TextView) findViewById(R.id.title_tv);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        scrollView = (RecdMaterialSetHorScrollView) findViewById(R.id.hor_scroll_view);
        moreButton = findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);

        itemWidth = computeItemWidth(4);
        // E.g. a 261px width at density 3 gives 261 + 120 = 381px.
        itemHeight = itemWidth + DensityUtil.dip2px(context, (29.0+11.0)); // setDiscretSize()设置的值
    }

    public boolean isTouching(){
        return scrollView.isTouching();
    }

    @Override
    public void onClick(View v) {
        if(v == moreButton){
            // 不需要入参
            MaterialAllSortActivity.startActivity(getContext());
            StatisticsUtil2.onEvent(getContext(), "MaterialAllCategoryClick", "HeaderEntry");
        }
    }

    public void setData(ToolTabStripMaterial materialSet){
        // A null set leaves the current cards in place; otherwise the old cards are removed before
        // new ones are added, so repeated calls do not pile up.
        if(materialSet != null){
            contentLayout.removeAllViews();
            titleView.setText("素材模板");
            for (ToolTabStripMaterialUnit unit: materialSet.getsMaterialList()) {
                MaterialCardCellLayout cellLayout = createUnitCell(unit);
                contentLayout.addView(cellLayout);
            }
        }
    }

    private MaterialCardCellLayout createUnitCell(final ToolTabStripMaterialUnit unit){
        MaterialCardCellLayout cellLayout = new MaterialCardCellLayout(getContext());
        cellLayout.setDiscretSize(40, 13);
        // Inside this class LayoutParams resolves to LinearLayout.LayoutParams, which suits
        // contentLayout, a LinearLayout.
        cellLayout.setLayoutParams(new LayoutParams(itemWidth, itemHeight));
        cellLayout.bindData(unit, true);
        cellLayout.setPlaceholderImage(R.drawable.doutu_img_loading_bg);
        cellLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageViewerLauncher.openUrl(RecdMaterialSetHorScrollLayout.this.getContext(), unit.getsActionUrl());
                StatisticsUtil2.onEvent("HomeRecdMaterialItemClick", unit.imgDesc());
            }
        });

        return cellLayout;
    }

    // 屏幕宽度减去n个10dp间距后，取其3/11作为每项宽度
    private int computeItemWidth(int n){
        int dividerWidth = DensityUtil2.dip2px(10.0f, AppContextHolder.getContext().getResources().getDisplayMetrics())*n;
        // The division comes before the multiply, so it truncates first: at 1080px and density 3,
        // 4 * 30 = 120, (1080 - 120) / 11 = 87, times 3 = 261px, a little over a quarter of the
        // remaining width.
        return (ScreenUtil.getScreenWidth(AppContextHolder.getContext()) - dividerWidth)/11*3;
    }
}
