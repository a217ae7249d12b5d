/*
 * A black overlay with a spinner above a white message, in one of three states. While loading it
 * is visible with the spinner and cannot be clicked. After a success the whole overlay is gone.
 * After a failure it is visible without the spinner and can be clicked, so a tap can retry. The
 * constructor starts in loading. setProgress only rewrites the message.
 */
package com.duowan.bi.tool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers a result video while it downloads: the progress in percent, then nothing once loaded,
 * or a message whose tap retries when it failed.
 */
public class VideoLoadLayout extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView messageView;

    public VideoLoadLayout(Context context) {
        this(context, null);
    }

    public VideoLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xff000000);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        messageView.setTextColor(0xffffffff);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Converts 8 dp to pixels and drops the fraction, giving 16 at density 2.0.
        params.topMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(messageView, params);
        showLoading();
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        messageView.setText("视频加载中...");
        // Not clickable during loading, so a tap cannot start a retry in the middle of the
        // download.
        setClickable(false);
    }

    public void setProgress(int percent) {
        messageView.setText("视频加载中 " + percent + "%");
    }

    public void showLoadSuccess() {
        // Hides the spinner and the message together. showLoading makes the overlay visible again.
        setVisibility(GONE);
    }

    public void showLoadFailed() {
        setLoadFail("加载失败，点击重试");
    }

    /**
     * Shows the failure with this message; a tap on the layout retries.
     */
    public void setLoadFail(String message) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        messageView.setText(message);
        setClickable(true);
    }

    public void setLoadErrorClickListener(OnClickListener listener) {
        setOnClickListener(listener);
        // Setting a listener makes the view clickable, so this line applies the state rule again:
        // the overlay is clickable only while the spinner is hidden, which means after a failure.
        setClickable(progressBar.getVisibility() != VISIBLE);
    }
}
