/*
 * Builds a one-line horizontal row in code: a grey label, a title that takes the leftover width,
 * and a chevron. The row starts hidden. setBarInfo stores the bar and shows the row only when the
 * bar has a non-empty action address. A tap anywhere on the row logs an event with the bar's title
 * and then opens that address.
 */
package com.duowan.bi.tool.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.entity.MaterialBarInfo;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.StatisticsUtil2;

/**
 * Under a material's result (old screens): the place related to the material (its topic bar),
 * "相关：title ›", opening it when tapped. Hidden when the material has none.
 */
public class MaterialResultRelatedLayout extends LinearLayout implements View.OnClickListener {
    private final TextView titleView;
    private MaterialBarInfo barInfo;

    public MaterialResultRelatedLayout(Context context) {
        this(context, null);
    }

    public MaterialResultRelatedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 15 dp to whole pixels for the screen's density, so at density 2.0 the padding
        // on every side is 30 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        TextView label = new TextView(context);
        label.setText("相关：");
        label.setTextColor(Color.parseColor("#999999"));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 gives the title whatever space the label and arrow leave, so a
        // long title is cut with an ellipsis instead of pushing the arrow out.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView arrow = new TextView(context);
        arrow.setText("›");
        arrow.setTextColor(Color.parseColor("#999999"));
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(this);
        // Stays hidden until setBarInfo receives a bar that has an address.
        setVisibility(GONE);
    }

    /**
     * A null bar, or one without an address, hides the row.
     */
    public void setBarInfo(MaterialBarInfo barInfo) {
        // The bar is stored before the check, even when it is null or has no address, so onClick
        // always acts on the latest bar.
        this.barInfo = barInfo;
        if (barInfo == null || TextUtils.isEmpty(barInfo.getActionurl())) {
            setVisibility(GONE);
            return;
        }
        titleView.setText(barInfo.getTitle());
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // This repeats the check in setBarInfo because the click reads the stored field, which may
        // hold a bar that kept the row hidden.
        if (barInfo != null && !TextUtils.isEmpty(barInfo.getActionurl())) {
            StatisticsUtil2.onEvent("MaterialResultRelatedClick", barInfo.getTitle());
            ImageViewerLauncher.openUrl(getContext(), barInfo.getActionurl());
        }
    }
}
