/*
 * Builds its whole view tree in code, with no layout file: a rounded 64dp image on the left and a
 * column of two white text lines that takes the remaining width. Every size is scaled by the
 * screen density once, at construction. setBarInfo is the only way content arrives, and calling it
 * again replaces what is shown.
 */
package com.duowan.bi.biz.discovery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.wup.ZB.BarInfo;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The head of a topic page: the topic's icon, name and number of posts.
 */
public class TopicHeaderInfoLayout extends LinearLayout {
    private final SimpleDraweeView iconView;
    private final TextView nameView;
    private final TextView countView;

    public TopicHeaderInfoLayout(Context context) {
        this(context, null);
    }

    public TopicHeaderInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts dp to pixels and truncates. With density 3, 16dp becomes 48px of padding and
        // the icon becomes 192px square; with density 1.5, 16dp becomes 24px.
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        setPadding(pad, pad, pad, pad);
        iconView = new SimpleDraweeView(context);
        // The icon's corner radius is 8dp, scaled like every other size here.
        iconView.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(8 * density));
        addView(iconView, new LayoutParams((int) (64 * density), (int) (64 * density)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Width 0 with weight 1 makes the text column fill whatever is left after the icon and the
        // 12dp margin, so long text stays inside the padding.
        LayoutParams textsParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        textsParams.leftMargin = (int) (12 * density);
        addView(texts, textsParams);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        nameView.setTextColor(0xffffffff);
        texts.addView(nameView);
        countView = new TextView(context);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Alpha 0xdd is 221/255, about 87% opacity, so the count reads slightly dimmer than the
        // name.
        countView.setTextColor(0xddffffff);
        texts.addView(countView);
    }

    public void setBarInfo(BarInfo barInfo) {
        // barInfo must not be null. String concatenation turns a null sName into "#null#", and
        // iMomNum is printed as-is, followed by the posts label.
        iconView.setImageURI(barInfo.sIcon);
        nameView.setText("#" + barInfo.sName + "#");
        countView.setText(barInfo.iMomNum + "条帖子");
    }
}
