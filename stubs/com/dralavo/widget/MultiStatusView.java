// Stand-in for the maker's status view widget (not served), written from its callers: shows a list's empty text (status 0), a spinner (1) or an error text (2).
package com.dralavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MultiStatusView extends FrameLayout {
    public static final int STATUS_EMPTY = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_ERROR = 2;

    private final ProgressBar progress;
    private final TextView text;
    private CharSequence emptyText = "";
    private CharSequence errorText = "";

    public MultiStatusView(Context context) {
        this(context, null);
    }

    public MultiStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setStatus(STATUS_EMPTY);
    }

    public void setEmptyText(int resId) {
        emptyText = getContext().getText(resId);
    }

    public void setErrorText(int resId) {
        errorText = getContext().getText(resId);
    }

    public void setStatus(int status) {
        progress.setVisibility(status == STATUS_LOADING ? View.VISIBLE : View.GONE);
        text.setVisibility(status == STATUS_LOADING ? View.GONE : View.VISIBLE);
        text.setText(status == STATUS_ERROR ? errorText : emptyText);
    }
}
