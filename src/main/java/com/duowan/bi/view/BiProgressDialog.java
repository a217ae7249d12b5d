/*
 * Wraps a Dialog that shows a message, a progress bar and a looping Lottie animation, and that the
 * user cannot cancel. The constructor inflates the layout, sets the width from the screen and
 * looks up the views. show() opens the dialog only for a live activity and then starts the
 * animation. dismiss() stops the animation and strips its listeners. The message field holds the
 * base text, and setProgress appends the percentage to it.
 */
package com.duowan.bi.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bi.musicstore.music.ui.widget.SafetyLottieView;
import com.duowan.bi.R;

import android.util.Log;

import tv.athena.klog.api.KLog;

public class BiProgressDialog implements BiProgressDialogInterface {

    private Dialog dialog;
    private TextView messageText;
    private View cancelView;
    private ProgressBar progressBar;

    /**
     * Base text without a percentage. setProgress formats from this field, so each setMessage
     * overload keeps it in sync.
     */
    private CharSequence message;
    private Activity activity;
    private SafetyLottieView animationView;

    public BiProgressDialog(Activity activity) {
        this(activity, null);
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
        animationView.pauseAnimation();
        animationView.removeAllAnimatorListeners();
        animationView.removeAllUpdateListeners();
        animationView.removeAllLottieOnCompositionLoadedListener();
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * A null or empty message falls back to R.string.loading. The text is only stored here, so the
     * text view first changes through setMessage or setProgress.
     */
    public BiProgressDialog(Activity activity, String message) {
        dialog = new Dialog(activity, R.style.com_dialog);
        this.activity = activity;
        dialog.setContentView(R.layout.biugo_progress_dialog_animation_layout);

        if (TextUtils.isEmpty(message)) {
            this.message = activity.getText(R.string.loading);
        } else {
            this.message = message;

        }

        boolean landspace = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        DisplayMetrics dm = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width is half the screen in landscape and 80% in portrait. Example: 1080px portrait
        // gives 864px.
        params.width = (int) (dm.widthPixels * (landspace ? 0.5 : 0.8));
        dialog.getWindow().setAttributes(params);
        // Neither an outside touch nor back closes the dialog, so it stays until dismiss() is
        // called, for example from the cancel listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        cancelView = dialog.findViewById(R.id.progress_cancle);
        messageText = (TextView) dialog.findViewById(R.id.progress_tv);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progress_pb);

        animationView = dialog.findViewById(R.id.loading_animation1);
    }

    @Override
    public BiProgressDialogInterface setMessage(int resId) {
        messageText.setText(resId);
        messageText.setVisibility(View.VISIBLE);
        // Reads back the resolved string, so later setProgress calls format from the resource
        // text.
        message = messageText.getText().toString();
        return this;
    }

    @Override
    public BiProgressDialogInterface setMessage(CharSequence message) {
        // Null or empty input is ignored, leaving the previous text, visibility and stored message
        // in place.
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
            messageText.setVisibility(View.VISIBLE);
            this.message = message;
        }
        return this;
    }

    @Override
    public BiProgressDialogInterface setOnCancelClickListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
        return this;
    }

    @Override
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // Example: message "Loading" and progress 42 render as "Loading42%", with no separator.
        messageText.setText(String.format("%s%d%s", message, progress, "%"));
    }

    @Override
    public void show() {
        // A finishing activity is skipped. Any Throwable from showing is logged, so neither the
        // dialog nor the animation starts and nothing is thrown to the caller.
        if (activity != null && !activity.isFinishing()) {
            try {
                dialog.show();
                startLottieAnimation();
            } catch (Throwable t) {
                Log.e("BiugoProgressDialog", "Show Dialog Error!", t);
            }
        }
    }

    private void startLottieAnimation() {

        // Local copy of the field, captured by the lambdas below.
        LottieAnimationView animationView = this.animationView;

        if (animationView == null) {
            return;
        }

        // Clearing first means repeated show() calls do not stack animator or composition
        // listeners.
        animationView.removeAllAnimatorListeners();
        animationView.removeAllLottieOnCompositionLoadedListener();

        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                KLog.info("LottieView", "onAnimationEnd " + BiProgressDialog.this.animationView.getFrame() + " Max: " + BiProgressDialog.this.animationView.getMaxFrame());
            }
        });
        animationView.addAnimatorUpdateListener(animation -> {
            // Checking the min frame first makes the range change happen once, not on every later
            // update. With infinite repeat, each later loop then replays only frame 89 onward.
            if (animationView.getFrame() > 89 && animationView.getMinFrame() != 89) {
                // 播过第89帧后，之后只循环第89帧以后的部分
                animationView.setMinAndMaxFrame(89, Integer.MAX_VALUE);
            }
            KLog.debug("LottieView", "onAnimationUpdate " + animationView.getFrame());
        });
        animationView.addLottieOnCompositionLoadedListener(composition -> {

            if (composition == null) {
                return;
            }
            KLog.info("LottieView", "LottieOnCompositionLoaded %s Frame: %s FrameRate:%s", composition, composition.getDurationFrames(), composition.getFrameRate());
        });
        animationView.setRepeatCount(ValueAnimator.INFINITE);

        // Resetting the range means every show plays from frame 0 again, even after an earlier
        // show raised the min frame to 89. Integer.MAX_VALUE serves as an open upper bound.
        animationView.setMinAndMaxFrame(0, Integer.MAX_VALUE);
        animationView.playAnimation();
        KLog.debug("LottieView", "playAnimation " + animationView.getFrame());
    }
}
