/*
 * Shows a countdown of number images from the start value down to one, then removes itself and
 * tells the listener. Each number shrinks to a fifth of its size over 200 ms. onAnimationEnd then
 * lowers readyNumbers and posts countdownRunnable 650 ms later, which either shows the next number
 * or, at zero, finishes. onStop cancels the pending step and the animation and asks the listener
 * to restore its UI, and onResume restarts from the current number.
 */
package com.yy.bi.videoeditor.record;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.yy.bi.videoeditor.R;

import tv.athena.klog.api.KLog;

/**
 * 倒计时界面 Fragment
 */
public class CountdownFragment extends Fragment implements Animation.AnimationListener {

    /**
     * Index i holds the image for number i + 1, so readyNumbers 1..9 maps to indexes 0..8.
     */
    private int[] numberImages = new int[]{
            R.drawable.video_editor_ic_shortvideo_count1,
            R.drawable.video_editor_ic_shortvideo_count2,
            R.drawable.video_editor_ic_shortvideo_count3,
            R.drawable.video_editor_ic_shortvideo_count4,
            R.drawable.video_editor_ic_shortvideo_count5,
            R.drawable.video_editor_ic_shortvideo_count6,
            R.drawable.video_editor_ic_shortvideo_count7,
            R.drawable.video_editor_ic_shortvideo_count8,
            R.drawable.video_editor_ic_shortvideo_count9
    };
    private ViewGroup rootView;

    private Handler handler;

    /**
     * The number shown now or shown next; 0 means the next runnable step ends the countdown.
     */
    private int readyNumbers;
    private ImageView countDownImage;
    private Animation scaleAnimation;


    /**
     * Set once onCountDown has fired; after that onStop skips onRestoreUI and onResume does not
     * restart.
     */
    private boolean hasShownFinished = false;
    private boolean wasStopped = false;

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Each finished shrink moves one number down. For example, after 3 ends, readyNumbers becomes
     * 2 and 2 appears 650 ms later, so each number lasts about 850 ms.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        //下一个要显示的图片是前一个
        int index = readyNumbers - 1;
        scheduleNext(index);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * onCountDown fires when the count reaches zero while the fragment is resumed; onRestoreUI
     * fires when the fragment stops before that.
     */
    public interface CountDownListener {
        void onCountDown();

        void onRestoreUI();
    }

    private CountDownListener countDownListener;

    public CountdownFragment() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            readyNumbers = getArguments().getInt("SHORT_VIDEO_COUNT_DOWN_NUM", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.video_editor_count_down_fragment, container, false);
        countDownImage = rootView.findViewById(R.id.count_down);
        // Scales from full size to 0.2 around the view centre; fill-after keeps the shrunken frame
        // until the next number starts.
        scaleAnimation = new ScaleAnimation(1f, 0.2f, 1f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200L);
        scaleAnimation.setAnimationListener(this);
        scaleAnimation.setFillAfter(true);
        countDownImage.setVisibility(View.VISIBLE);
        if (readyNumbers > 0) {
            countDownImage.setImageResource(numberImages[readyNumbers - 1]);
            countDownImage.startAnimation(scaleAnimation);
        } else {
            // A start value of 0 shows no number and finishes after one 650 ms delay.
            scheduleNext(0);
        }

        hasShownFinished = false;
        wasStopped = false;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KLog.info("ShortVideoCountdown", "[onDestroyView] hasShownFinished=" + hasShownFinished);
        handler.removeCallbacks(countdownRunnable);
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wasStopped && !hasShownFinished) {
            if (readyNumbers > 0) {
                countDownImage.setImageResource(numberImages[readyNumbers - 1]);
                countDownImage.startAnimation(scaleAnimation);
            } else if (countDownListener != null) {
                hasShownFinished = true;
                countDownListener.onCountDown();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(countdownRunnable);
        if (scaleAnimation != null) {
            // Detaching the listener keeps the cancel from running onAnimationEnd and posting
            // another step; it is reattached for the restart in onResume.
            scaleAnimation.setAnimationListener(null);
            scaleAnimation.cancel();
            scaleAnimation.setAnimationListener(this);
        }

        if (!hasShownFinished && countDownListener != null) {
            countDownListener.onRestoreUI();
        }

        wasStopped = true;
    }

    /**
     * The parameter shadows the field; storing it before posting lets the runnable read it 650 ms
     * later.
     */
    private void scheduleNext(int readyNumbers) {
        this.readyNumbers = readyNumbers;
        handler.postDelayed(countdownRunnable, 650);
    }

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            KLog.info("ShortVideoCountdown", "[mChangNumberRunnable] setReadyNumbers=" + readyNumbers);
            if (readyNumbers == 0) {
                countDownImage.setVisibility(View.GONE);
                hideSelf();
                // Completion is reported only while resumed; otherwise hasShownFinished stays
                // false.
                if (countDownListener != null && isResumed()) {
                    hasShownFinished = true;
                    countDownListener.onCountDown();
                }
            } else {
                countDownImage.setImageResource(numberImages[readyNumbers - 1]);
                countDownImage.startAnimation(scaleAnimation);
            }

        }
    };

    private void hideSelf() {
        // commitAllowingStateLoss lets the removal go through even after the host has saved its
        // state; without a live manager nothing is removed.
        if (getFragmentManager() != null && !getFragmentManager().isDestroyed()) {
            getFragmentManager().beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
        }
    }


    public static CountdownFragment newInstance(int count) {
        CountdownFragment fragment = new CountdownFragment();
        Bundle bundle = new Bundle();
        // Clamps to 0..9 to match numberImages, so 12 becomes 9 and -3 becomes 0.
        if (count >= 9) { //数字最多9
            count = 9;
        }
        count = count <= 0 ? 0 : count;
        bundle.putInt("SHORT_VIDEO_COUNT_DOWN_NUM", count);
        fragment.setArguments(bundle);
        return fragment;
    }

    public CountdownFragment setCountDownListener(CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
        return this;
    }

}
