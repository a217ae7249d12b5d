/*
 * Adds a "No.N" rank badge to a material card cell. bindWithRank binds the card through the
 * parent's bindData and then fills in the badge.
 */
package com.duowan.bi.tool.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.view.DensityUtil2;

import java.util.Locale;

public class HotMaterialCardCellLayout extends MaterialCardCellLayout {
    private TextView rankView;

    public HotMaterialCardCellLayout(Context context) {
        this(context, null);
    }

    public HotMaterialCardCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotMaterialCardCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rankView = new TextView(context);
        rankView.setTextSize(11);
        rankView.setGravity(Gravity.CENTER_VERTICAL);
        rankView.setPadding(DensityUtil2.dip2px(3), 0, 0, 0);
        // The badge is 40×17 dp, pinned top-left with a 1 dp left margin and a 9 dp top margin.
        FrameLayout.LayoutParams rankLP =
                new FrameLayout.LayoutParams(DensityUtil2.dip2px(40), DensityUtil2.dip2px(17));
        rankLP.gravity = Gravity.TOP | Gravity.LEFT;
        rankLP.setMargins(DensityUtil2.dip2px(1), DensityUtil2.dip2px(9), 0, 0);
        addView(rankView, rankLP);
    }

    public void bindWithRank(CardCellItem iData, int rank, boolean isHighlight) {
        super.bindData(iData, isHighlight);
        // rank is zero-based, so rank 0 shows "No.1". Locale.US keeps the digits ASCII.
        rankView.setText(String.format(Locale.US, "No.%d", rank + 1));
        // Ranks 0–2 (the first three) get the hot background. For example, rank 3 ("No.4") gets
        // the normal one.
        if (rank < 3) {
            rankView.setBackgroundResource(R.drawable.bg_hot_material_rank);
        } else {
            rankView.setBackgroundResource(R.drawable.bg_normal_material_rank);
        }
        rankView.setTextColor(Color.WHITE);
    }
}
