/*
 * Builds a title bar that inflates its own layout into itself, paints the title bar background
 * colour and hands its four views to callers through ITitleBar. Both shorter constructors chain to
 * the three-argument one, so every instance looks up its views in the same place. Each getter
 * returns whatever findViewById found, which is null if the layout lacks that id.
 */
package com.duowan.bi.view.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bi.R;

/**
 * 和最外层容器相同背景色，不占用空间的一个标题条, 需要承载在一个RelativeLayout里面使用
 */
public class OverflowTitleBarLayout extends RelativeLayout implements ITitleBar {
    private ImageView backIv, rightIv;
    private TextView titleTv, rightTv;

    public OverflowTitleBarLayout(Context context) {
        this(context, null);
    }

    @Override
    public ImageView backImageView() {
        return backIv;
    }

    @Override
    public ImageView rightImageView() {
        return rightIv;
    }

    @Override
    public TextView rightTextView() {
        return rightTv;
    }

    @Override
    public TextView titleView() {
        return titleTv;
    }

    public OverflowTitleBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverflowTitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.bi_overflow_titlebar_layout, this);

        // The background is set on this container after inflation, so it sits behind all of the
        // inflated children.
        setBackgroundResource(R.color.titleBarBgColor);

        // These lookups run after inflate, because before that the children do not exist yet.
        backIv = (ImageView) findViewById(R.id.bi_titlebar_return_iv);
        titleTv = (TextView) findViewById(R.id.bi_titlebar_title_tv);
        rightIv = (ImageView) findViewById(R.id.bi_titlebar_right_iv);
        rightTv = (TextView) findViewById(R.id.bi_titlebar_right_tv);
    }
}
