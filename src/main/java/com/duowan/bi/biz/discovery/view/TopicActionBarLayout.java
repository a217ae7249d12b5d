/*
 * Builds the bar in code as four stacked children, later ones drawn on top: a white background,
 * the back button, the title and the refresh icon. updateScrollProgress drives them from the
 * header's scroll reports. startRefreshAnim and stopRefreshAnim bracket a refresh, and scroll
 * reports are ignored while it runs.
 */
package com.duowan.bi.biz.discovery.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The bar over a topic page: back, the topic's name fading in as the header collapses, and a
 * refresh mark that turns with the pull and spins while the topic refreshes.
 */
public class TopicActionBarLayout extends FrameLayout {
    private final View background;
    private final TextView titleView;
    private final ImageView refreshView;
    private boolean refreshing;

    public TopicActionBarLayout(Context context) {
        this(context, null);
    }

    public TopicActionBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        background = new View(context);
        background.setBackgroundColor(0xffffffff);
        // Transparent at first, so the expanded header shows through until the bar fades in.
        background.setAlpha(0f);
        addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView back = new TextView(context);
        back.setText("‹");
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        back.setTextColor(0xff333333);
        back.setGravity(Gravity.CENTER);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can go back; any other context makes the button do
                // nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        addView(back, new LayoutParams((int) (48 * density), LayoutParams.MATCH_PARENT, Gravity.START));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(0xff333333);
        titleView.setSingleLine(true);
        titleView.setAlpha(0f);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        refreshView = new ImageView(context);
        refreshView.setImageResource(android.R.drawable.ic_popup_sync);
        refreshView.setVisibility(INVISIBLE);
        addView(refreshView, new LayoutParams((int) (24 * density), (int) (24 * density), Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * @param progress how far collapsed (expanded false) or pulled on (expanded true), 0..1
     */
    public void updateScrollProgress(float progress, boolean expanded) {
        // Reports are ignored while the icon spins, so a pull cannot hide or turn it;
        // stopRefreshAnim lifts this.
        if (refreshing) {
            return;
        }
        if (expanded) {
            background.setAlpha(0f);
            titleView.setAlpha(0f);
            refreshView.setVisibility(progress > 0 ? VISIBLE : INVISIBLE);
            // A half pull, progress 0.5, turns the icon 180 degrees, and a full turn is reached at
            // 1.
            refreshView.setRotation(360 * progress);
        } else {
            // Bar and title fade in together: at progress 0.4 both are 40% opaque.
            background.setAlpha(progress);
            titleView.setAlpha(progress);
            refreshView.setVisibility(INVISIBLE);
        }
    }

    public void startRefreshAnim() {
        // Set first, so progress updates stop touching the icon while it spins.
        refreshing = true;
        refreshView.setVisibility(VISIBLE);
        // One turn every 800 ms about the icon's centre, linear so the speed stays steady,
        // repeated until stopRefreshAnim.
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(800);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        refreshView.startAnimation(spin);
    }

    public void stopRefreshAnim() {
        refreshing = false;
        // clearAnimation ends the spin, and the icon stays hidden until the next pull or refresh.
        refreshView.clearAnimation();
        refreshView.setVisibility(INVISIBLE);
    }
}
