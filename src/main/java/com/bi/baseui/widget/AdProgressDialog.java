/*
 * Builds its whole layout in code: a vertical column holding a hidden ad area, a centred message,
 * a horizontal bar with max 100 and a cancel text. The dialog refuses both back-press cancelling
 * and outside touches, so it ends only through code the caller runs, such as the listener set with
 * setOnCancelClickListener. setAd shows the ad area and hands its image, title, logo and dislike
 * views to the manager, or hides the area when either argument is null.
 */
package com.bi.baseui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.duowan.bi.ad.toutiao.TTInteractionADManager;

/**
 * A progress dialog (message, percent bar, cancel button) that can carry a feed ad above it while
 * the work runs.
 */
public class AdProgressDialog extends Dialog {

    private final FrameLayout adContainer;
    private final ImageView adImage;
    private final TextView adTitle;
    private final ImageView adLogo;
    private final View adDislike;
    private final TextView message;
    private final ProgressBar progressBar;
    private final TextView cancel;

    public AdProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels, reused as the padding and, doubled, as the size of the dislike view.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        adContainer = new FrameLayout(context);
        LinearLayout adContent = new LinearLayout(context);
        adContent.setOrientation(LinearLayout.VERTICAL);
        adImage = new ImageView(context);
        adTitle = new TextView(context);
        adLogo = new ImageView(context);
        adDislike = new ImageView(context);
        adContent.addView(adImage);
        adContent.addView(adTitle);
        adContent.addView(adLogo);
        adContainer.addView(adContent);
        // The dislike view overlays the ad content as a 32 dp square in the top-end corner.
        adContainer.addView(adDislike, new FrameLayout.LayoutParams(padding * 2, padding * 2, Gravity.END | Gravity.TOP));
        // Hidden until setAd gets both an ad and a manager.
        adContainer.setVisibility(View.GONE);
        root.addView(adContainer);

        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        root.addView(message);
        // The horizontal style attribute makes this a determinate bar rather than the default
        // spinner; max 100 matches the percent that setProgress takes.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        root.addView(progressBar);
        cancel = new TextView(context);
        cancel.setText(android.R.string.cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(padding, padding / 2, padding, padding / 2);
        root.addView(cancel);

        setContentView(root);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(int resId) {
        message.setText(resId);
    }

    /**
     * progress: percent, 0..100.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
    }

    /**
     * Shows the ad above the progress (bound by manager); a null ad hides the ad area.
     */
    public void setAd(TTFeedAd ad, TTInteractionADManager manager) {
        // A null in either argument hides the area, so an ad shown by an earlier call does not
        // stay visible.
        if (ad == null || manager == null) {
            adContainer.setVisibility(View.GONE);
            return;
        }
        adContainer.setVisibility(View.VISIBLE);
        manager.bindFeedAd(ad, adContainer, adImage, adTitle, adLogo, adDislike);
    }
}
