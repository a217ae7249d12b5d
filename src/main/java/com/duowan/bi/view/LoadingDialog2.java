/*
 * Wraps a Dialog that cannot be cancelled and that shows a progress image and a message, sized to
 * 40% of the screen width. setImage chooses how the image is shown: a frame animation, which this
 * class starts on show and stops on dismiss, or any other drawable, which Glide loads into the
 * image view. show does nothing when the Activity is finishing. dismiss clears the image and any
 * pending handler callbacks. DialogClickRunnable reads the package-visible clickListener and
 * clickTarget fields.
 */
package com.duowan.bi.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.duowan.bi.R;

/**
 * 卖命加载
 */
public class LoadingDialog2 implements BiDialogInterface {
    private Dialog dialog;
    View.OnClickListener clickListener;
    View clickTarget;

    private TextView messageView;
    private ImageView progressImage;
    private AnimationDrawable frameAnimation;
    private Handler handler;
    private Activity activity;

    public LoadingDialog2(Activity context) {
        this(context, "卖命加载中..");
    }

    public LoadingDialog2(Activity context, String message) {
        //创建dialog
        dialog = new Dialog(context, R.style.bi_dialog);
        this.activity = context;
        dialog.setContentView(R.layout.simple_progress_dialog_layout);
        DisplayMetrics dm = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Only the width is overridden, to 40% of the display; a display 1080 px wide gives 432,
        // and the height keeps the layout's value.
        params.width = (int) (dm.widthPixels * 0.4);
        dialog.getWindow().setAttributes(params);
        //点击对话框之外的地方不消失,也不可取消
        dialog.setCanceledOnTouchOutside(false);
        // Neither a back press nor a touch outside closes the dialog, so callers must call dismiss
        // themselves.
        dialog.setCancelable(false);
        //获取布局文件中的控件文件
        messageView = (TextView) dialog.findViewById(R.id.progress_tv);
        progressImage = (ImageView) dialog.findViewById(R.id.progress_iv);

        // A null or empty message falls back to the default text.
        messageView.setText(TextUtils.isEmpty(message) ? "卖命加载中.." : message);
    }

    @Override
    public void show() {
        // Showing a dialog on a finishing Activity can fail with a window token error, so the call
        // is skipped; the animation starts only once the dialog is shown.
        if (activity!=null&&!activity.isFinishing()) {
            dialog.show();
            startAnimation();
        }
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
        // The frame animation is stopped and dropped, so a later show will not restart it unless
        // setImage is called again.
        releaseResources();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    private void releaseResources() {
        if (frameAnimation != null) {
            frameAnimation.stop();
            frameAnimation = null;
        }
        // Also clears an image that Glide loaded.
        progressImage.setImageDrawable(null);
    }

    @Override
    public boolean isShowing() {
        return dialog.isShowing();
    }

    public LoadingDialog2 setMessage(CharSequence message) {
        // An empty message is ignored and the current text stays.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public void setImageSize(int width, int height) {
        if (progressImage != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressImage.getLayoutParams();
            if (params != null) {
                // width and height are taken in dp and multiplied by the density, so 40 at density
                // 3 gives 120 px. The cast assumes the image's parent is a RelativeLayout.
                params.width = (int) (width * activity.getResources().getDisplayMetrics().density);
                params.height = (int) (height * activity.getResources().getDisplayMetrics().density);
                progressImage.setLayoutParams(params);
            }
        }
    }

    public void setImageScaleType(ImageView.ScaleType type) {
        if (progressImage != null) {
            progressImage.setScaleType(type);
        }
    }

    private void startAnimation() {
        if (frameAnimation != null) {
            frameAnimation.start();
            frameAnimation.setOneShot(false);
        }

    }

    public LoadingDialog2 setImage(int img) {

        // The drawable is loaded only to test its type. Animation lists are set directly so this
        // class can drive the frames, and every other drawable goes through Glide.
        if (activity.getResources().getDrawable(img) instanceof AnimationDrawable) {
            progressImage.setImageResource(img);
            // Stored so that show can start it; if the dialog is already showing, the animation
            // waits for the next show.
            frameAnimation = (AnimationDrawable) progressImage.getDrawable();

        } else {
            Glide.with(activity).load(img).into(progressImage);
        }

        return this;
    }


}
