// Replacement for the in-house widget library (not served), written from its callers: what a list shows while it has no items.
package com.dralavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Status 0 shows the empty text, 1 a progress spinner (loading), 2 the error text.
 */
public class MultiStatusView extends FrameLayout {
    private static final int STATUS_EMPTY = 0;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_ERROR = 2;

    private final ProgressBar progressBar;
    private final TextView textView;
    private int status = STATUS_EMPTY;
    private CharSequence emptyText = "";
    private CharSequence errorText = "";

    public MultiStatusView(Context context) {
        this(context, null);
    }

    public MultiStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar = new ProgressBar(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        content.addView(progressBar);
        content.addView(textView);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setStatus(STATUS_EMPTY);
    }

    public void setStatus(int status) {
        this.status = status;
        progressBar.setVisibility(status == STATUS_LOADING ? View.VISIBLE : View.GONE);
        textView.setText(status == STATUS_ERROR ? errorText : status == STATUS_EMPTY ? emptyText : "");
    }

    public void setEmptyText(int resId) {
        emptyText = getContext().getText(resId);
        setStatus(status);
    }

    public void setErrorText(int resId) {
        errorText = getContext().getText(resId);
        setStatus(status);
    }
}
