package com.duowan.bi.floatwindow.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.duowan.bi.floatwindow.FloatWindowManager;
import com.duowan.bi.floatwindow.NewFloatWindowActivity;
import com.duowan.bi.utils.ScreenUtil;
import com.dralavo.commonutil.util.PrefUtil;

/**
 * A tip over the pictures of a float window page opened over WeChat: a picture sent from here
 * reaches WeChat's "send to" page, where the chat has to be picked. It shows a little after the
 * page asks (setDelay), goes away by itself after a few seconds or when tapped, and stops showing
 * once the user has seen it a few times. Elsewhere (over QQ, or in the app) it never shows.
 */
public class FloatWinWeixinShareTipsView extends TextView implements View.OnClickListener {
    private static final String PREF_SHOWN_COUNT = "pref_key_fw_weixin_share_tips_count";
    private static final int MAX_SHOWN_COUNT = 3;
    private static final long SHOW_DURATION = 4000;

    private long delay;
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(VISIBLE);
            PrefUtil.putInt(PREF_SHOWN_COUNT, PrefUtil.getInt(PREF_SHOWN_COUNT, 0) + 1);
            postDelayed(hideRunnable, SHOW_DURATION);
        }
    };
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public FloatWinWeixinShareTipsView(Context context) {
        this(context, null);
    }

    public FloatWinWeixinShareTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("发送到微信后，请在微信里选择要发给的聊天~");
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.parseColor("#CC000000"));
        setGravity(Gravity.CENTER);
        int padding = ScreenUtil.dip2px(context, 8);
        setPadding(padding, padding, padding, padding);
        setOnClickListener(this);
        setVisibility(GONE);
    }

    /**
     * How long after show (or refresh) the tip appears.
     */
    public void setDelay(long delayMillis) {
        this.delay = delayMillis;
    }

    private boolean shouldShow() {
        Context context = getContext();
        return context instanceof NewFloatWindowActivity
                && ((NewFloatWindowActivity) context).getTargetApp() == FloatWindowManager.APP_WX
                && PrefUtil.getInt(PREF_SHOWN_COUNT, 0) < MAX_SHOWN_COUNT;
    }

    /**
     * Shows the tip (after the delay) if the page is over WeChat and the tip is still wanted.
     */
    public void show() {
        removeCallbacks(showRunnable);
        removeCallbacks(hideRunnable);
        if (shouldShow()) {
            postDelayed(showRunnable, delay);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * The page came back: the tip is shown again if it still applies (the panel may now float
     * over another app), and hidden if not.
     */
    public void refresh() {
        if (getVisibility() == VISIBLE && shouldShow()) {
            return;
        }
        show();
    }

    public void dismiss() {
        removeCallbacks(showRunnable);
        removeCallbacks(hideRunnable);
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(showRunnable);
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }
}
