/*
 * Title bar for the emoticon detail screen. It implements ITitleBar by handing out four child
 * views of its inflated layout, so callers set their text, icons and click handlers directly. The
 * constructor also sets the title-bar background colour.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.view.titlebar.ITitleBar;

public class EmoticonDetailTitleBarLayout extends RelativeLayout implements ITitleBar {
    private ImageView backIcon;
    private TextView titleText;
    private ImageView rightIcon;
    private TextView rightText;

    public EmoticonDetailTitleBarLayout(Context context) {
        this(context, null);
    }

    public EmoticonDetailTitleBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmoticonDetailTitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflated into this view, so the getters below return children found inside it.
        inflate(context, R.layout.bi_emoticon_detail_titlebar_layout, this);
        setBackgroundResource(R.color.titleBarBgColor);
        backIcon = (ImageView) findViewById(R.id.bi_titlebar_return_iv);
        titleText = (TextView) findViewById(R.id.bi_titlebar_title_tv);
        rightIcon = (ImageView) findViewById(R.id.bi_titlebar_right_iv);
        rightText = (TextView) findViewById(R.id.bi_titlebar_right_tv);

        ImageView collectImg = (ImageView) findViewById(R.id.titlebar_btn_collect);
        ImageView manageImg = (ImageView) findViewById(R.id.titlebar_btn_manage);
        ImageView commentImg = (ImageView) findViewById(R.id.titlebar_btn_comment);
    }

    @Override
    public ImageView backImageView() {
        return backIcon;
    }

    @Override
    public ImageView rightImageView() {
        return rightIcon;
    }

    @Override
    public TextView rightTextView() {
        return rightText;
    }

    @Override
    public TextView titleView() {
        return titleText;
    }
}
