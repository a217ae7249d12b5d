/*
 * A material card cell that adds a 30dp delete icon to the bottom-right corner. The icon shows
 * only when the bound item has a non-empty image description. Callers attach the delete action
 * through setDeleteClickListener, which is separate from the cell's own click.
 */
package com.duowan.bi.tool.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duowan.bi.R;
import com.duowan.bi.view.DensityUtil2;

public class ToolMaterialCardCellLayout extends MaterialCardCellLayout {
    private ImageView deleteIcon;

    public ToolMaterialCardCellLayout(Context context) {
        this(context, null);
    }

    public ToolMaterialCardCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolMaterialCardCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        deleteIcon = new ImageView(context);

        deleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.tool_card_delete));
        deleteIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // The icon is 30dp square, placed with FrameLayout gravity at the bottom right and inset
        // 2dp from the right and 5dp from the bottom.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DensityUtil2.dip2px(30f), DensityUtil2.dip2px(30f));
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;

        lp.setMargins(0, 0, DensityUtil2.dip2px(2f), DensityUtil2.dip2px(5f));
        deleteIcon.setLayoutParams(lp);
        addView(deleteIcon);
    }

    @Override
    public void bindData(CardCellItem unit, boolean keepRatio) {
        // The parent binds the card first. The icon's visibility is then set on every bind, so a
        // reused cell never keeps the previous item's icon state.
        super.bindData(unit, keepRatio);
        String sDesc = unit.imgDesc();
        // A non-empty imgDesc marks the item as coming from history; an empty or null one hides
        // the icon with GONE.
        boolean fromHistory = !TextUtils.isEmpty(sDesc);
        deleteIcon.setVisibility(fromHistory ? VISIBLE : GONE);
    }

    public void setDeleteClickListener(OnClickListener listener) {
        deleteIcon.setOnClickListener(listener);
    }
}
