/*
 * Rebuilds a horizontal row of emoticon package tiles on each setEmoticonList call; each tile
 * stacks a square cover over a one-line name and opens that package's detail when tapped. The list
 * is walked only up to MAX_COUNT positions, and a null entry is skipped without another entry
 * taking its place.
 */
package com.duowan.bi.square.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.entity.EmoticonBeanRsp;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.view.DensityUtil2;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * A user's emoticon packages on their page: a row of covers with names, at most MAX_COUNT; a tap
 * opens the package.
 */
public class HomepageEmoticonListLayout extends LinearLayout {
    private static final int MAX_COUNT = 4;

    public HomepageEmoticonListLayout(Context context) {
        this(context, null);
    }

    public HomepageEmoticonListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setEmoticonList(ArrayList<EmoticonBeanRsp> emoticonList) {
        removeAllViews();
        // A null list leaves the row empty; the view's visibility is not changed.
        if (emoticonList == null) {
            return;
        }
        int side = DensityUtil2.dp2px(70);
        int gap = DensityUtil2.dp2px(8);
        // The limit counts positions, not tiles: with entries a, null, b, c, d, the tiles are a, b
        // and c, since d sits at index 4.
        for (int i = 0; i < emoticonList.size() && i < MAX_COUNT; i++) {
            final EmoticonBeanRsp emoticon = emoticonList.get(i);
            if (emoticon == null) {
                continue;
            }
            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setOrientation(VERTICAL);
            itemView.setGravity(Gravity.CENTER_HORIZONTAL);
            SimpleDraweeView coverView = new SimpleDraweeView(getContext());
            // A package without a cover url keeps an empty square of the same size, so the names
            // still line up.
            if (!TextUtils.isEmpty(emoticon.emoticonImg)) {
                coverView.setImageURI(Uri.parse(emoticon.emoticonImg));
            }
            itemView.addView(coverView, new LayoutParams(side, side));
            TextView nameView = new TextView(getContext());
            nameView.setText(emoticon.emoticonName);
            nameView.setTextSize(12f);
            nameView.setTextColor(0xff262626);
            nameView.setSingleLine(true);
            // A long name is cut with an ellipsis at the cover's width.
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            itemView.addView(nameView, new LayoutParams(side, LayoutParams.WRAP_CONTENT));
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageViewerLauncher.openEmoticonDetail(getContext(), null, emoticon.emoticonId, false);
                }
            });
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Every tile, the first included, gets a left margin, so the row starts one gap in
            // from the edge.
            lp.leftMargin = gap;
            addView(itemView, lp);
        }
    }
}
