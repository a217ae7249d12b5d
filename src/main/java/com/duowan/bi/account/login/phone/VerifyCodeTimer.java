/*
 * Main-thread countdown for the resend-code label. Each run shows the remaining seconds,
 * decrements the count and reposts itself one second later. Once the count drops below zero, the
 * label shows the resend text and becomes clickable. It holds the activity weakly and stops
 * silently once the activity is gone or destroyed.
 */
package com.duowan.bi.account.login.phone;

import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.common.WeakHolder;
import com.funbox.lang.utils.TaskExecutor;

public class VerifyCodeTimer extends WeakHolder<BaseActivity> implements Runnable {
    private int secondsLeft = 60;
    private TextView timerView;

    public VerifyCodeTimer(BaseActivity activity, TextView timerView) {
        super(activity);
        this.timerView = timerView;
    }

    public void reset() {
        this.secondsLeft = 60;
        this.timerView.setClickable(false);
    }

    @Override
    public void run() {
        if (get() != null && !get().isDestroyed()) {
            // Starting from 60, the label shows 60s down to 0s over 61 runs, and the 62nd run ends
            // the countdown.
            if (this.secondsLeft < 0) {
                this.timerView.setText("重新发送");
                this.timerView.setClickable(true);
                TaskExecutor.getMainHandler().removeCallbacks(this);
                return;
            }
            this.timerView.setClickable(false);
            this.timerView.setText(String.format("%ss", new Object[]{Integer.valueOf(this.secondsLeft)}));
            this.secondsLeft--;
            TaskExecutor.getMainHandler().postDelayed(this, 1000);
        }
    }
}
