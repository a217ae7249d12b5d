/*
 * A frame that centers a vertical column built in code: a 64 dp logo, an app name, a download text
 * and a close text. Callers fill in the logo and name and hook listeners to the two texts. The
 * texts are also public fields, so callers can reach them directly.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Over a material that is unlocked by installing an app: its logo and name, a download button
 * and a close button.
 */
public class MaterialAppLockLayout extends FrameLayout {
    public final TextView downloadBtn;
    public final TextView closeBtn;
    private final SimpleDraweeView logoView;
    private final TextView nameView;

    public MaterialAppLockLayout(Context context) {
        this(context, null);
    }

    public MaterialAppLockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 64 dp in pixels, truncated; the logo is a square of this size.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        logoView = new SimpleDraweeView(context);
        nameView = new TextView(context);
        downloadBtn = new TextView(context);
        downloadBtn.setText("下载解锁");
        closeBtn = new TextView(context);
        closeBtn.setText("关闭");
        box.addView(logoView, new LinearLayout.LayoutParams(size, size));
        box.addView(nameView);
        box.addView(downloadBtn);
        box.addView(closeBtn);
        // WRAP_CONTENT with CENTER gravity keeps the column in the middle of whatever size the
        // frame is given.
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setLogoURL(String url) {
        // Loads the URL into the drawee through ImageSelectorUtil.
        ImageSelectorUtil.loadImage(logoView, url);
    }

    public void setAppName(CharSequence name) {
        nameView.setText(name);
    }

    public void setCommentBtnClickListener(OnClickListener listener) {
        // Attaches the listener to downloadBtn; this is the only setter for the download text.
        downloadBtn.setOnClickListener(listener);
    }

    public void setCloseBtnClickListener(OnClickListener listener) {
        closeBtn.setOnClickListener(listener);
    }
}
