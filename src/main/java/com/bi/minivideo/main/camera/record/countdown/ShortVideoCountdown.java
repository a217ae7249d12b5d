/*
 * Shows a countdown of digit images on the recording screen, one image per step, and tells a
 * CountDownListener when it reaches zero. The start number comes from the fragment arguments set
 * by newInstance and is read in onCreate. onCreateView shows that digit with a 200 ms shrink
 * animation. Each animation end lowers readyNumber by one and schedules mChangNumberRunnable 650
 * ms later on the main looper, which shows the next digit or, at zero, hides the fragment and
 * fires onCountDown. onStop cancels any pending step and asks the listener to restore its UI, and
 * onResume restarts from the current readyNumber.
 */
package com.bi.minivideo.main.camera.record.countdown;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bi.minivideo.main.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.util.log.MLog;

/**
 * 数字倒计时控件
 */

public class ShortVideoCountdown extends Fragment implements Animation.AnimationListener {

    private RecycleImageView countDownImage;

    private ViewGroup rootView;

    /**
     * Also selects the image: digit n uses numberImages[n - 1], so 1 to 9 map to a drawable and 0
     * means the countdown is done.
     */
    private int readyNumber;//记录准备倒计时的数字

    private CountDownListener countDownListener;

    /**
     * Entry i holds the drawable for digit i + 1, so a count of 3 shows numberImages[2].
     */
    private int[] numberImages = {R.drawable.shortvideo_count1,
            R.drawable.shortvideo_count2,
            R.drawable.shortvideo_count3,
            R.drawable.shortvideo_count4,
            R.drawable.shortvideo_count5,
            R.drawable.shortvideo_count6,
            R.drawable.shortvideo_count7,
            R.drawable.shortvideo_count8,
            R.drawable.shortvideo_count9
    };

    private Animation scaleAnimation;

    /**
     * Set once onCountDown has been delivered; it suppresses onRestoreUI in onStop and a second
     * delivery in onResume.
     */
    private boolean hasShownFinished = false;

    /**
     * True from onStop until the next onCreateView, telling onResume that an unfinished countdown
     * was interrupted and must be picked up again.
     */
    private boolean stopped = false;

    private void hideSelf() {
        if (getFragmentManager() != null && !getFragmentManager().isDestroyed()) {
            getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Chains the steps: each finished shrink moves to the previous digit, e.g. 3 ends and
        // schedules 2, and 1 ends and schedules 0, which finishes the countdown.
        showNumber(readyNumber - 1);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * 倒计时结束回调
     */
    public interface CountDownListener {
        void onCountDown();

        void onRestoreUI();
    }

    public ShortVideoCountdown() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            readyNumber = getArguments().getInt(KEY_SHORT_VIDEO_COUNT_DOWN_NUM, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_shortvideo_count_down, container, false);
        countDownImage = (RecycleImageView) rootView.findViewById(R.id.count_down);
        // Shrinks from full size to 20% around the image centre; fill-after keeps the small frame
        // until the next digit restarts the animation.
        scaleAnimation = new ScaleAnimation(1f, 0.2f, 1f, 0.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setAnimationListener(this);
        scaleAnimation.setFillAfter(true);
        countDownImage.setVisibility(View.VISIBLE);
        countDownImage.setImageResource(numberImages[readyNumber - 1]);
        countDownImage.startAnimation(scaleAnimation);
        hasShownFinished = false;
        stopped = false;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MLog.info("ShortVideoCountdown", "[onDestroyView] hasShownFinished=" + hasShownFinished);
        mHandler.removeCallbacks(mChangNumberRunnable);
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (stopped && !hasShownFinished) {
            if (readyNumber > 0) {
                countDownImage.setImageResource(numberImages[readyNumber - 1]);
                countDownImage.startAnimation(scaleAnimation);
            } else {
                // With nothing left to show, completion is reported here, but only when a listener
                // is set; otherwise hasShownFinished stays false.
                if (null != countDownListener) {
                    hasShownFinished = true;
                    countDownListener.onCountDown();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mHandler.removeCallbacks(mChangNumberRunnable);
        if (scaleAnimation != null) {
            // The listener is detached around cancel so that the onAnimationEnd that cancel can
            // trigger does not lower readyNumber and queue another step while stopped; it is
            // reattached for onResume.
            scaleAnimation.setAnimationListener(null);
            scaleAnimation.cancel();
            scaleAnimation.setAnimationListener(this);
        }
        if (!hasShownFinished) {
            if (countDownListener != null) {
                countDownListener.onRestoreUI();
            }
        }
        stopped = true;
    }


    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 开始倒计时
     */
    private void showNumber(final int number) {
        readyNumber = number;
        //延时650毫秒
        mHandler.postDelayed(mChangNumberRunnable, 650);
    }

    /**
     * 准备倒计时，切换数字
     */
    private Runnable mChangNumberRunnable = new Runnable() {
        @Override
        public void run() {
            MLog.info("ShortVideoCountdown", "[mChangNumberRunnable] setReadyNumbers=" + readyNumber);
            if (readyNumber == 0) {
                countDownImage.setVisibility(View.GONE);
                hideSelf();
                if (null != countDownListener) {
                    // Completion is reported only while resumed; otherwise hasShownFinished stays
                    // false and onResume can report it once the fragment returns after onStop.
                    if (isResumed()) {
                        hasShownFinished = true;
                        countDownListener.onCountDown();
                    }
                }
            } else {
                countDownImage.setImageResource(numberImages[readyNumber - 1]);
                countDownImage.startAnimation(scaleAnimation);
            }
        }
    };


    private static final String KEY_SHORT_VIDEO_COUNT_DOWN_NUM = "SHORT_VIDEO_COUNT_DOWN_NUM";

    /**
     * The count travels in the arguments, so it is restored when the framework recreates the
     * fragment; onCreate reads it back with 0 as the default.
     */
    public static ShortVideoCountdown newInstance(int num) {
        ShortVideoCountdown countdown = new ShortVideoCountdown();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_SHORT_VIDEO_COUNT_DOWN_NUM, num);
        countdown.setArguments(arguments);
        return countdown;
    }

    public ShortVideoCountdown setCountDownListener(CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
        return this;
    }

}
