/*
 * Shows one placeholder for an empty, loading or failed list inside a frame: a centered vertical
 * column of spinner, picture and text. setStatus is the one place that applies a state. It picks
 * which children show, which text and picture they carry, and where the column sits, using
 * three-value placement arrays. Every setter stores its value and then re-runs setStatus with the
 * current status, so a change shows at once whatever the order of calls.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The state of a list with nothing in it: empty (0), loading (1) or failed (2, a click retries).
 */
public class MultiStatusView extends FrameLayout {
    public static final int STATUS_EMPTY = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_ERROR = 2;

    private final LinearLayout content;
    private final ProgressBar progressBar;
    private final ImageView imageView;
    private final TextView textView;
    private int status = STATUS_EMPTY;
    private CharSequence emptyText = "";
    private CharSequence errorText = "";
    private int emptyImage;
    private int errorImage;
    /**
     * Each placement array holds the gravity, the left margin and the top margin in pixels, in
     * that order, and is copied onto the column's frame layout params.
     */
    private int[] emptyGravity = {Gravity.CENTER, 0, 0};
    private int[] loadingGravity = {Gravity.CENTER, 0, 0};
    /**
     * Once set, this placement wins over both per-state arrays.
     */
    private int[] contentGravity;

    public MultiStatusView(Context context) {
        this(context, null);
    }

    public MultiStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar = new ProgressBar(context);
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        content.addView(progressBar);
        content.addView(imageView);
        content.addView(textView);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Must follow addView, because setStatus reads the column's layout params, and those stay
        // null until the column is added with its FrameLayout params.
        setStatus(STATUS_EMPTY);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        progressBar.setVisibility(status == STATUS_LOADING ? View.VISIBLE : View.GONE);
        // The picture shows only for error or empty, and only when its resource id is non-zero. A
        // status outside the three constants shows no spinner, no picture and no text, and takes
        // emptyGravity.
        int image = status == STATUS_ERROR ? errorImage : status == STATUS_EMPTY ? emptyImage : 0;
        imageView.setVisibility(image != 0 ? View.VISIBLE : View.GONE);
        if (image != 0) {
            imageView.setImageResource(image);
        }
        textView.setText(status == STATUS_ERROR ? errorText : status == STATUS_EMPTY ? emptyText : "");
        // Example: after setLoadingGravity(Gravity.TOP, 0, 100), loading puts the column at the
        // top, 100px down, while empty and error stay centered. setContentGravity overrides both.
        int[] gravity = contentGravity != null ? contentGravity : status == STATUS_LOADING ? loadingGravity : emptyGravity;
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.gravity = gravity[0];
        params.leftMargin = gravity[1];
        params.topMargin = gravity[2];
        // Setting the params again requests a new layout, so the changed gravity and margins take
        // effect.
        content.setLayoutParams(params);
    }

    public void setEmptyText(CharSequence text) {
        // Null becomes "" so setText never receives null.
        emptyText = text != null ? text : "";
        setStatus(status);
    }

    public void setErrorText(CharSequence text) {
        errorText = text != null ? text : "";
        setStatus(status);
    }

    public void setEmptyImage(int resId) {
        emptyImage = resId;
        setStatus(status);
    }

    public void setErrorImage(int resId) {
        errorImage = resId;
        setStatus(status);
    }

    public void setEmptyGravity(int gravity, int xOffset, int yOffset) {
        emptyGravity = new int[]{gravity, xOffset, yOffset};
        setStatus(status);
    }

    public void setLoadingGravity(int gravity, int xOffset, int yOffset) {
        loadingGravity = new int[]{gravity, xOffset, yOffset};
        setStatus(status);
    }

    /**
     * Puts the content there in every state.
     */
    public void setContentGravity(int gravity, int xOffset, int yOffset) {
        contentGravity = new int[]{gravity, xOffset, yOffset};
        setStatus(status);
    }
}
