/*
 * A horizontal, padded tile with a 40dp cover picture and a name of at most two lines beside it.
 * setData keeps the bean for getData and fills both views. The cover comes from the bean's own URL
 * when there is one; otherwise a built-in picture is chosen by the package id.
 */
package com.duowan.bi.floatwindow.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.floatwindow.FloatWinEmoticonPkgBean;
import com.duowan.bi.doutu.DouTuUtils;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ScreenUtil;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A tile of the float window's history strip for a package recently opened: its cover and name
 * side by side (the home page makes it twice as wide as an emoji tile). The user's favourites and
 * DIY package, which have no cover, show their built-in one.
 */
public class FloatWinHistoryEmoticonPkgLayout extends LinearLayout {
    private final SimpleDraweeView coverView;
    private final TextView nameView;
    /**
     * Kept so the click handler can learn which package the tile shows.
     */
    private FloatWinEmoticonPkgBean data;

    public FloatWinHistoryEmoticonPkgLayout(Context context) {
        this(context, null);
    }

    public FloatWinHistoryEmoticonPkgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.fw_history_emoji_layout_bg_shape);
        int pad = ScreenUtil.dip2px(context, 5);
        setPadding(pad, pad, pad, pad);

        coverView = new SimpleDraweeView(context);
        int size = ScreenUtil.dip2px(context, 40);
        addView(coverView, new LayoutParams(size, size));

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        nameView.setTextColor(Color.parseColor("#333333"));
        // Long names wrap to a second line and then end in an ellipsis.
        nameView.setMaxLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 makes the name take whatever width the cover leaves.
        LayoutParams nameParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        nameParams.leftMargin = pad;
        addView(nameView, nameParams);
    }

    public void setData(FloatWinEmoticonPkgBean data) {
        this.data = data;
        // Null is stored, but the views keep the previous name and picture.
        if (data == null) {
            return;
        }
        nameView.setText(data.mName);
        // Checked in order: the bean's own cover URL wins; then a favourites id, then the literal
        // id "DIY", and otherwise the generic package cover.
        if (!TextUtils.isEmpty(data.mCover)) {
            ImageSelectorUtil.loadImage(coverView, data.mCover);
        } else if (DouTuUtils.isStoreEmoticon(data.mId)) {
            ImageSelectorUtil.loadImage(coverView, R.drawable.fw_favour_emoticon_pkg_cover);
        } else if ("DIY".equals(data.mId)) {
            ImageSelectorUtil.loadImage(coverView, R.drawable.fw_diy_emoticon_pkg_cover);
        } else {
            ImageSelectorUtil.loadImage(coverView, R.drawable.fw_emoticon_pkg_cover);
        }
    }

    /**
     * Returns the last bean passed to setData, which may be null.
     */
    public FloatWinEmoticonPkgBean getData() {
        return data;
    }
}
