/*
 * A vertical overlay, about 87% opaque black, offers QQ and WeChat share buttons for a single
 * file. showFile has to come before a button tap: it shows the overlay, stores the file and the
 * watermark flag, and copies the file's absolute path to the clipboard. A tap on a button shares
 * through FloatWindowManager.shareFile with target 2 for QQ or 1 for WeChat and logs a statistics
 * event. Any tap, on a button or on the background, then hides the overlay.
 */
package com.duowan.bi.floatwindow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.duowan.bi.R;
import com.duowan.bi.floatwindow.FloatWindowManager;
import com.duowan.bi.utils.StatisticsUtil2;
import com.dralavo.commonutil.util.ClipboardUtils;

import java.io.File;

/**
 * 表情分享布局
 */
public class FloatWinShareLayout extends LinearLayout implements View.OnClickListener {
    private View qqButton;
    private View wxButton;
    private File shareFile;
    private boolean addWatermark;

    public FloatWinShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Alpha 0xdf is 223 of 255, so the content behind shows faintly.
        setBackgroundColor(0xdf000000);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        inflate(context, R.layout.float_win_share_layout, this);

        qqButton = findViewById(R.id.share_btn_qq);
        wxButton = findViewById(R.id.share_btn_wx);

        qqButton.setOnClickListener(this);
        wxButton.setOnClickListener(this);

        // Makes a tap outside the buttons fall into onClick, where it only hides the overlay.
        this.setOnClickListener(this);
    }

    public void showFile(File sharefile, boolean addWatermark){
        this.setVisibility(VISIBLE);
        this.shareFile = sharefile;
        // Both values stay until the next showFile call. onClick reads them when sharing.
        this.addWatermark = addWatermark;

        ClipboardUtils.copy(getContext(), shareFile.getAbsolutePath());
    }

    @Override
    public void onClick(View v) {
        if(v == qqButton){
            FloatWindowManager.shareFile(getContext(), addWatermark, 2, shareFile);
            StatisticsUtil2.onEvent("KbEmojiClickOtherShareTarget", "QQ");
        } else if(v == wxButton){
            FloatWindowManager.shareFile(getContext(), addWatermark, 1, shareFile);
            StatisticsUtil2.onEvent("KbEmojiClickOtherShareTarget", "WX");
        }
        // Runs for every click path, so each share also closes the overlay.
        this.setVisibility(GONE);
    }
}
