/*
 * Shows the next-page state of a paged list as a spinner plus a line of text, and hides itself
 * when a page finishes loading. The list drives it through the IDataLoadDisplayer methods, which
 * map onto showLoading, showError, showDataNoMore and hide. The error flag records the failed
 * state, and a tap only does anything while it is set.
 */
package com.duowan.bi.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.biger.BiBaseListView;

/**
 * The footer of a paged list: loading the next page, a failure (a click retries), or no more
 * data. As the list's {@link BiBaseListView.IDataLoadDisplayer} it follows the list's paging state.
 */
public class BiListViewFooter extends LinearLayout implements BiBaseListView.IDataLoadDisplayer {
    private final ProgressBar progressBar;
    private final TextView textView;
    private OnClickListener errorClickListener;
    private boolean error;

    public BiListViewFooter(Context context) {
        this(context, null);
    }

    public BiListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels, truncated. At density 3 this gives 36 px of padding and a
        // spinner 72 px square.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context);
        textView = new TextView(context);
        addView(progressBar, new LayoutParams(padding * 2, padding * 2));
        addView(textView);
        // A tap first switches to loading, which clears error, so further taps are ignored until
        // the list reports another failure. The caller's listener runs after that switch.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (error && errorClickListener != null) {
                    showLoading();
                    errorClickListener.onClick(v);
                }
            }
        });
        // The footer starts hidden and not in the error state.
        hide();
    }

    @Override
    public void setErrorClickListener(OnClickListener listener) {
        this.errorClickListener = listener;
    }

    public void showLoading() {
        error = false;
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        textView.setText("加载中...");
    }

    public void showError(CharSequence message) {
        error = true;
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        // A null or empty message falls back to the default retry text.
        textView.setText(message != null && message.length() > 0 ? message : "加载失败，点击重试");
    }

    @Override
    public void showDataNoMore() {
        error = false;
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        textView.setText("没有更多了");
    }

    @Override
    public void showDataLoading() {
        showLoading();
    }

    @Override
    public void showDataError(String msg) {
        showError(msg);
    }

    @Override
    public void showDataLoadComplete() {
        hide();
    }

    public void hide() {
        // Clearing error here stops a hidden footer from starting a retry.
        error = false;
        setVisibility(GONE);
    }
}
