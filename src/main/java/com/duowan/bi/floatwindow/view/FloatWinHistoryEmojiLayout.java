package com.duowan.bi.floatwindow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.duowan.bi.R;
import com.duowan.bi.floatwindow.FloatWinEmoticonPkgBean;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A square tile of the float window's history strip for an emoji recently used: its picture on
 * the history background. The home page opens the emoji when the tile is clicked (getData).
 */
public class FloatWinHistoryEmojiLayout extends RelativeLayout {
    private final SimpleDraweeView coverView;
    private FloatWinEmoticonPkgBean data;

    public FloatWinHistoryEmojiLayout(Context context) {
        this(context, null);
    }

    public FloatWinHistoryEmojiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.fw_history_emoji_layout, this);
        coverView = findViewById(R.id.emoji_sdv);
        setBackgroundResource(R.drawable.fw_history_emoji_layout_bg_shape);
    }

    public void setData(FloatWinEmoticonPkgBean data) {
        this.data = data;
        if (data != null) {
            ImageSelectorUtil.loadImage(coverView, data.mCover);
        }
    }

    public FloatWinEmoticonPkgBean getData() {
        return data;
    }
}
