/*
 * Hosts a still-image editor where the user draws motion strokes, paints a mask and places anchor
 * points on a GestureImageView, previews the looping result in a VideoComposeView and finally
 * composes it to a video file. The image view reports each stroke and anchor through the ICallback
 * methods, which forward them to the compose view and return its ids. The mask bitmap and chosen
 * music path are copied to the compose view just before each preview or compose. onCreate must run
 * initView, initListener and initEditor in that order. Operate mode, mask mode and music survive
 * recreation through the saved-instance bundle.
 */
package com.yy.flowimage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.yy.flowimage.api.FlowImageFactory;
import com.yy.flowimage.api.FlowImageOptions;
import com.yy.flowimage.api.IMusicSrc;
import com.yy.flowimage.api.IStatSrv;
import com.yy.flowimage.api.NoOpStatSrv;
import com.yy.flowimage.util.BitmapDecoder;
import com.yy.flowimage.videocompose.OnComposeListener;
import com.yy.flowimage.widget.ColorCircleView;
import com.yy.flowimage.widget.GestureImageView;
import com.yy.flowimage.widget.ICallback;
import com.yy.flowimage.widget.VideoComposeView;

import java.io.File;

public class FlowImageActivity extends BroadcastFinishActivity implements View.OnClickListener, ICallback {

    /**
     * Operate-mode values, passed unchanged to GestureImageView.setOperateMode; mOPMode holds one
     * of them, and setOperateMode handles only these three.
     */
    private static final int OP_MODE_ANIMATE = 1;
    private static final int OP_MODE_MASK = 2;
    private static final int OP_MODE_ANCHOR = 4;
    /**
     * Request code for the music selector; onActivityResult sends only this code to
     * handleMusicResult.
     */
    private static final int REQ_CODE_SELECT_MUSIC = 1;
    /**
     * Initial value for VideoComposeView.setCircleTime; the circle-time seek bar is set to max
     * minus this, so its reversed reading starts at the same value.
     */
    private static final int DEFAULT_CIRCLE_TIME = 3;
    private static final String KEY_CURR_MUSIC_PATH = "KEY_CURR_MUSIC_PATH ";
    private static final String KEY_CURR_MUSIC_PARCELABLE = "KEY_CURR_MUSIC_PARCELABLE ";
    private static final String KEY_OPTIONS = "OPTIONS";
    private static final String CURR_OP_MODE = "CURR_OP_MODE";
    private static final String CURR_MASK_MODE = "CURR_MASK_MODE";
    /**
     * Shared-preferences file for the double-finger tip flag; the guide-button flag is stored
     * through getPreferences instead, which is a separate per-activity file.
     */
    private static final String FLOW_IMAGE = "flow_image";
    private static final String KEY_NEXT_INTENT = "NEXT_INTENT";
    private static final String IS_CLICK_GUIDE_BTN = "IS_CLICK_GUIDE_BTN";

    private GestureImageView mImageView;
    private CheckedTextView mAnimateBtn;
    private CheckedTextView mMaskBtn;
    private CheckedTextView mAnchorBtn;
    private CheckedTextView mMusicBtn;
    private TextView mNextStepBtn;
    private ImageButton mBackBtn;
    private ImageButton mGuideBtn;
    private ImageButton mUndoBtn;
    private ImageButton mRedoBtn;
    private TextView mDeleteBtn;
    private TextView mDoubleFingerTips;
    private TextView mEraseBtn;
    private TextView mDrawBtn;
    private ViewGroup mAdjustCircleTimeLayout;
    private SeekBar mCircleTimeSeeBar;
    private ViewGroup mAdjustMaskLayout;
    private ColorCircleView mColorCircleView;
    private SeekBar mMaskPaintWidthSeekBar;
    private ImageView mPreviewBtn;
    private VideoComposeView mVideoComposeView;
    private Bitmap mSrcBitmap;
    private ProgressDialog mProgressDialog;
    private String mMusicPath;
    private Parcelable mMusicParcelable;
    /**
     * Attempts left for the delayed preview start after a music pick; only handleMusicResult sets
     * and decrements it.
     */
    private int retryTimes;
    /**
     * Current operate mode; it is kept while previewing, when all mode buttons are unchecked, so
     * exitPreviewMode can reselect it.
     */
    private int mOPMode = OP_MODE_ANIMATE;
    /**
     * Erase/draw choice, saved in the bundle and applied through setMaskMode at the end of
     * initEditor.
     */
    private boolean mIsMaskMode = false;
    /**
     * Set once fitVideoToImage has sized the compose view, so the sizing happens only on the first
     * preview.
     */
    private boolean isInitVideo = false;
    private IStatSrv mIStatSrv;
    /**
     * Launch options read from the intent in initEditor; they supply the input and output paths,
     * video parameters, next-button text and factory class.
     */
    private FlowImageOptions mOptions;
    private IMusicSrc mIMusicSrc;

    private void initView() {
        mImageView = findViewById(R.id.image_view);
        mAnimateBtn = findViewById(R.id.btn_add_animate);
        mMaskBtn = findViewById(R.id.btn_add_mask);
        mAnchorBtn = findViewById(R.id.btn_add_anchor);
        mMusicBtn = findViewById(R.id.btn_add_music);
        mNextStepBtn = findViewById(R.id.btn_next_step);
        mBackBtn = findViewById(R.id.btn_back);
        mGuideBtn = findViewById(R.id.btn_guide);
        mUndoBtn = findViewById(R.id.btn_undo);
        mRedoBtn = findViewById(R.id.btn_redo);
        mDeleteBtn = findViewById(R.id.btn_delete);
        mDoubleFingerTips = findViewById(R.id.double_finger_op_tips);
        mAdjustMaskLayout = findViewById(R.id.adjust_mask_layout);
        mEraseBtn = findViewById(R.id.btn_erase);
        mDrawBtn = findViewById(R.id.btn_draw);
        mColorCircleView = findViewById(R.id.color_circle_view);
        mMaskPaintWidthSeekBar = findViewById(R.id.mask_paint_width_seek_bar);
        mPreviewBtn = findViewById(R.id.btn_preview);
        mVideoComposeView = findViewById(R.id.video_compose_view);
        mAdjustCircleTimeLayout = findViewById(R.id.adjust_circle_time_layout);
        mCircleTimeSeeBar = findViewById(R.id.circle_time_seek_bar);
    }

    private void initListener() {
        mBackBtn.setOnClickListener(this);
        mGuideBtn.setOnClickListener(this);
        mUndoBtn.setOnClickListener(this);
        mRedoBtn.setOnClickListener(this);
        mAnimateBtn.setOnClickListener(this);
        mMaskBtn.setOnClickListener(this);
        mAnchorBtn.setOnClickListener(this);
        mMusicBtn.setOnClickListener(this);
        mDrawBtn.setOnClickListener(this);
        mEraseBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mPreviewBtn.setOnClickListener(this);
        mNextStepBtn.setOnClickListener(this);

        mMaskPaintWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The preview circle's diameter is the brush width plus a border on both sides;
                // with a 6 px border and progress 90 it becomes 90 + 12 = 102 px.
                final int borderW = mColorCircleView.getBorderWidth() * 2;
                mColorCircleView.getLayoutParams().width = seekBar.getProgress() + borderW;
                mColorCircleView.getLayoutParams().height = seekBar.getProgress() + borderW;
                mColorCircleView.requestLayout();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                final int borderW = mColorCircleView.getBorderWidth() * 2;
                mColorCircleView.getLayoutParams().width = seekBar.getProgress() + borderW;
                mColorCircleView.getLayoutParams().height = seekBar.getProgress() + borderW;
                mColorCircleView.requestLayout();
                mColorCircleView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mColorCircleView.setVisibility(View.GONE);
                // The brush width reaches the image view only when the drag ends; until then the
                // circle is just a live size preview.
                mImageView.setMaskPaintWidth(seekBar.getProgress());
            }
        });

        mCircleTimeSeeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar is reversed, so moving it right shortens the time. With a max of 10 and
                // progress 7 the time is 3, and progress 10 gives 0, which Math.max raises to 1.
                int view_circle_time = seekBar.getMax() - seekBar.getProgress();
                mVideoComposeView.setCircleTime(Math.max(view_circle_time, 1));
            }
        });

        // Tapping the tip hides it and stores the flag, so hasShownTips keeps it hidden on later
        // launches.
        mDoubleFingerTips.setOnClickListener(view -> {
            mDoubleFingerTips.setVisibility(View.GONE);
            setTipsShown(true);
        });
    }

    /**
     * Swaps the editing controls for the preview. It hides the image view, mask tools and delete
     * button, shows the compose view and circle-time bar, disables undo/redo and unchecks all mode
     * buttons without changing mOPMode.
     */
    private void enterPreviewMode() {
        mPreviewBtn.setImageResource(R.drawable.fi_ic_stop_with_text);

        mImageView.setVisibility(View.GONE);
        mDeleteBtn.setVisibility(View.GONE);
        mAdjustMaskLayout.setVisibility(View.GONE);
        mAdjustCircleTimeLayout.setVisibility(View.VISIBLE);
        mVideoComposeView.setVisibility(View.VISIBLE);

        mUndoBtn.setEnabled(false);
        mRedoBtn.setEnabled(false);
        mAnimateBtn.setChecked(false);
        mMaskBtn.setChecked(false);
        mAnchorBtn.setChecked(false);
    }

    /**
     * Restores the editing controls. Mask tools reappear only in mask mode, undo/redo are
     * recomputed from the image view, and setOperateMode(mOPMode) rechecks the remembered mode
     * button.
     */
    private void exitPreviewMode() {
        mPreviewBtn.setImageResource(R.drawable.fi_ic_preview_with_text);

        mImageView.setVisibility(View.VISIBLE);
        mAdjustMaskLayout.setVisibility(mOPMode == OP_MODE_MASK ? View.VISIBLE : View.GONE);
        mAdjustCircleTimeLayout.setVisibility(View.GONE);
        mVideoComposeView.setVisibility(View.GONE);

        notifyCanUndoRedoStateChanged();
        setOperateMode(mOPMode);
    }

    /**
     * Called by the image view when an anchor is placed; the id returned by the compose view is
     * the one removeAnchor later receives.
     */
    @Override
    public int addAnchor(float x, float y) {
        return mVideoComposeView.addPoint(x, y);
    }

    /**
     * Syncs the undo/redo buttons with the image view's history, touching each button only when
     * its enabled state differs.
     */
    @Override
    public void notifyCanUndoRedoStateChanged() {
        if (mRedoBtn.isEnabled() != mImageView.canRedo()) {
            mRedoBtn.setEnabled(mImageView.canRedo());
        }

        if (mUndoBtn.isEnabled() != mImageView.canUndo()) {
            mUndoBtn.setEnabled(mImageView.canUndo());
        }
    }

    /**
     * Only the music selector's request code is handled here; other results go to the superclass
     * alone.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_SELECT_MUSIC) {
            handleMusicResult(resultCode, data);
        }
    }

    /**
     * Forwards a drawn motion stroke to the compose view; the returned id is later passed to
     * onRemoveAnimate.
     */
    @Override
    public int onAddAnimate(float startX, float startY, float endX, float endY) {
        return mVideoComposeView.addStroke(startX, startY, endX, endY);
    }

    /**
     * Both the system back key and mBackBtn end up here; the activity is left only after the user
     * confirms, through the superclass back handling.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.fi_are_you_sure_to_exit)
                .setNegativeButton(R.string.fi_cancel, null)
                .setPositiveButton(R.string.fi_confirm, (dialogInterface, i) -> super.onBackPressed())
                .create()
                .show();
    }

    @Override
    public void onClick(View view) {
        if (view == mBackBtn) {
            onBackPressed();
        } else if (view == mGuideBtn) {
            startActivity(new Intent(FlowImageActivity.this, FIGuideActivity.class));
            // The tag holds the shake runnable while the guide animation loops. Removing its
            // pending posts and clearing the tag stops the loop, and the stored flag keeps
            // startGuideAnimation from starting it again.
            if (mGuideBtn.getTag() instanceof Runnable) {
                mGuideBtn.removeCallbacks((Runnable) mGuideBtn.getTag());
            }
            mGuideBtn.setTag(null);
            getPreferences(MODE_PRIVATE).edit().putBoolean(IS_CLICK_GUIDE_BTN, true).apply();
            mIStatSrv.onEvent("fi_guide_btn_click");
        } else if (view == mAnimateBtn) {
            // Each mode button turns off the image view's size-change adjustment, which initEditor
            // and the restore path turn on.
            mImageView.setAdjustWhenViewSizeChanged(false);
            setOperateMode(OP_MODE_ANIMATE);
        } else if (view == mMaskBtn) {
            mImageView.setAdjustWhenViewSizeChanged(false);
            setOperateMode(OP_MODE_MASK);
        } else if (view == mAnchorBtn) {
            mImageView.setAdjustWhenViewSizeChanged(false);
            setOperateMode(OP_MODE_ANCHOR);
        } else if (view == mDrawBtn) {
            // Draw always selects drawing, while the erase button toggles between erasing and
            // drawing based on its activated state.
            setMaskMode(false);
        } else if (view == mEraseBtn) {
            setMaskMode(!mEraseBtn.isActivated());
        } else if (view == mUndoBtn) {
            mImageView.undo();
            notifyCanUndoRedoStateChanged();
        } else if (view == mRedoBtn) {
            mImageView.redo();
            notifyCanUndoRedoStateChanged();
        } else if (view == mDeleteBtn) {
            // Reached only while the listener from initListener is set; showDeleteButton replaces
            // it with the image view's own listener.
            mImageView.deleteSelected();
        } else if (view == mMusicBtn) {
            mIStatSrv.onEvent("fi_music_btn_click");
            // Playback is stopped before the selector opens, and the current music parcelable is
            // passed so the selector receives the previous choice.
            if (mVideoComposeView.isPlaying()) {
                stopPreview();
            }
            IMusicSrc.RequestInfo requestInfo = new IMusicSrc.RequestInfo();
            requestInfo.musicParcelable = mMusicParcelable;
            mIMusicSrc.openMusicSelectorForResult(this, requestInfo, REQ_CODE_SELECT_MUSIC);
        } else if (view == mPreviewBtn) {
            mIStatSrv.onEvent("fi_preview_btn_click");
            togglePreview();
        } else if (view == mNextStepBtn) {
            mIStatSrv.onEvent("fi_next_btn_click");
            composeVideo();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, and initEditor needs the views and
        // listeners bound by the two calls before it.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fi_flow_image_activity);
        setupWindow();
        initView();
        initListener();
        initEditor(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the compose view's resources and cancels a pending guide-shake post.
        mVideoComposeView.release();

        if (mGuideBtn.getTag() instanceof Runnable) {
            mGuideBtn.removeCallbacks((Runnable) mGuideBtn.getTag());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses with the activity. onResume resumes it only if the compose view reports
        // it as paused, so a stopped preview stays stopped.
        if (mVideoComposeView.isPlaying()) {
            mVideoComposeView.pause();
        }
    }

    @Override
    public void onRemoveAnimate(int id) {
        mVideoComposeView.removeStroke(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoComposeView.isPaused()) {
            mVideoComposeView.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURR_OP_MODE, mOPMode);
        outState.putBoolean(CURR_MASK_MODE, mIsMaskMode);
        outState.putString(KEY_CURR_MUSIC_PATH, mMusicPath);
        outState.putParcelable(KEY_CURR_MUSIC_PARCELABLE, mMusicParcelable);
        // The image view writes its own editing state into the same bundle; initEditor restores
        // that state before the activity fields.
        mImageView.saveInstanceState(outState);
    }

    @Override
    public void removeAnchor(int id) {
        mVideoComposeView.removePoint(id);
    }

    /**
     * Called by the image view. The listener replaces the one set in initListener, so onClick's
     * delete branch is bypassed after the first call.
     */
    @Override
    public void showDeleteButton(boolean visible, View.OnClickListener listener) {
        mDeleteBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        mDeleteBtn.setOnClickListener(listener);
    }

    private void restoreFromSavedInstanceState(@NonNull Bundle savedInstanceState) {
        // The current values act as defaults, so a bundle missing a key leaves that field
        // unchanged.
        mOPMode = savedInstanceState.getInt(CURR_OP_MODE, mOPMode);
        mIsMaskMode = savedInstanceState.getBoolean(CURR_MASK_MODE, mIsMaskMode);
        mMusicPath = savedInstanceState.getString(KEY_CURR_MUSIC_PATH, mMusicPath);
        mMusicParcelable = savedInstanceState.getParcelable(KEY_CURR_MUSIC_PARCELABLE);
        mImageView.setAdjustWhenViewSizeChanged(true);
    }

    /**
     * Sizes the compose view on the first preview only, once the image view has been laid out. It
     * then pushes the latest music path and mask bitmap before playing, so edits made since the
     * last preview are included.
     */
    private void startPreview() {
        if (!isInitVideo) {
            fitVideoToImage();
            isInitVideo = true;
        }
        enterPreviewMode();
        mVideoComposeView.setMusicPath(mMusicPath);
        mVideoComposeView.setMaskBitmap(mImageView.getMaskBitmap());
        mVideoComposeView.play();
    }

    /**
     * Start and stop share the preview button; the compose view's playing state picks the action.
     */
    private void togglePreview() {
        if (mVideoComposeView.isPlaying()) {
            stopPreview();
        } else {
            startPreview();
        }
    }

    private void stopPreview() {
        mVideoComposeView.stop();
        exitPreviewMode();
    }

    private void setupWindow() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // The status bar color is set from API 21; the light-status-bar flag, available from API
        // 23, draws dark icons over that white bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.WHITE);
        }

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility((decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
        }
    }

    private boolean hasShownTips() {
        return getSharedPreferences(FLOW_IMAGE, MODE_PRIVATE).getBoolean(getString(R.string.fi_key_has_show_tips), false);
    }

    private void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Skipped once the guide button has been clicked. Otherwise the shake runnable is stored in
     * the button's tag and posted. Each time the animation ends it is posted again after 1000 ms,
     * as long as the tag still holds it, so the shake repeats every second plus the animation
     * length.
     */
    private void startGuideAnimation() {
        if (getPreferences(MODE_PRIVATE).getBoolean(IS_CLICK_GUIDE_BTN, false)) {
            return;
        }
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.fi_shake_anim);
        Runnable runnable = () -> mGuideBtn.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mGuideBtn.getTag() instanceof Runnable) {
                    mGuideBtn.postDelayed((Runnable) mGuideBtn.getTag(), 1000);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mGuideBtn.setTag(runnable);
        mGuideBtn.post(runnable);
    }

    /**
     * 启动流光动图编辑Activity的入口方法
     *
     * @param activity      调起该Activity的上下文，用于startActivityForResult
     * @param options       可用于配置启动该Activity时需要的参数，比如输入图片的路径、输出视频的路径、requestCode等
     * @param nextActIntent 编辑好流光动图后，跳转的Intent
     */
    public static void launch(Activity activity, @NonNull FlowImageOptions options, @Nullable Intent nextActIntent) {
        Intent intent = new Intent(activity, FlowImageActivity.class);
        intent.putExtra(KEY_OPTIONS, options);
        intent.putExtra(KEY_NEXT_INTENT, nextActIntent);
        // The request code comes from the options, so the caller's onActivityResult can match it;
        // RESULT_OK is returned only when no next intent was given.
        activity.startActivityForResult(intent, options.getRequestCode());
    }

    /**
     * Sets the image view's erase flag and marks exactly one of the erase and draw buttons as
     * activated, which onClick reads to toggle erase.
     */
    private void setMaskMode(boolean isErase) {
        mImageView.setMaskMode(isErase);
        if (isErase) {
            mEraseBtn.setActivated(true);
            mDrawBtn.setActivated(false);
        } else {
            mEraseBtn.setActivated(false);
            mDrawBtn.setActivated(true);
        }
    }

    private void initEditor(@Nullable Bundle savedInstanceState) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The brush starts at 30 dp and can grow to a third of the screen width; at density 3 on a
        // 1080 px screen that is 90 px out of a 360 px maximum.
        final int paintSize = (int) (30f * displayMetrics.density);
        mMaskPaintWidthSeekBar.setMax((int) (displayMetrics.widthPixels / 3f));
        mMaskPaintWidthSeekBar.setProgress(paintSize);
        final int paintColor = ContextCompat.getColor(this, R.color.fi_mask_color);
        mColorCircleView.setVisibility(View.GONE);
        mColorCircleView.setBorderWidth((int) (2 * displayMetrics.density));
        mColorCircleView.setBorderColor(Color.WHITE);
        mColorCircleView.setColor(paintColor);

        mOptions = (FlowImageOptions) getIntent().getSerializableExtra(KEY_OPTIONS);
        if (!TextUtils.isEmpty(mOptions.getNextBtnText())) {
            mNextStepBtn.setText(mOptions.getNextBtnText());
        }

        int[] maxSize = new int[2];
        // The array starts as zeros, so this branch always runs. Width is capped at 720, and
        // height is 1280 on screens at least 720 px wide, otherwise the screen height. A 1080×2340
        // screen gives 720×1280; a 480×854 screen gives 480×854.
        if (maxSize[0] <= 0 || maxSize[1] <= 0) {
            maxSize[0] = Math.min(displayMetrics.widthPixels, 720);
            maxSize[1] = displayMetrics.widthPixels >= 720 ? 1280 : displayMetrics.heightPixels;
        }
        // Falls back to 720×1280 if the display metrics gave a non-positive size.
        if (maxSize[0] <= 0 || maxSize[1] <= 0) {
            maxSize[0] = 720;
            maxSize[1] = 1280;
        }

        mSrcBitmap = BitmapDecoder.decode(this, Uri.fromFile(new File(mOptions.getInputImagePath())), maxSize[0], maxSize[1]);
        mImageView.setImageBitmap(mSrcBitmap);
        mImageView.setMaskPaintColor(paintColor);
        mImageView.setICallback(this);
        // The minimum zoom is the scale at which the bitmap is 100 dp wide; a 720 px bitmap at
        // density 3 gives 300 / 720 ≈ 0.417.
        mImageView.setMinScale(100f * displayMetrics.density / mSrcBitmap.getWidth());
        mImageView.setZoomViewSize((int) (130 * displayMetrics.density));
        mImageView.setZoomViewBgColor(0xfff4f4f4);
        mImageView.setZoomViewBorder(0xffffffff, (int) (1 * displayMetrics.density));
        mImageView.setZoomViewShape(1);

        // The compose view is set up with the launch video parameters and is fed the same decoded
        // bitmap shown in the editor.
        mVideoComposeView.initCompose(mOptions.getVideoParam());

        mVideoComposeView.setCircleTime(DEFAULT_CIRCLE_TIME);
        mVideoComposeView.setInputBitmap(mSrcBitmap);
        mVideoComposeView.setOutputPath(mOptions.getOutputVideoPath());

        // The circle-time bar is reversed, so progress max − 3 reads back as 3 in its
        // stop-tracking listener.
        mCircleTimeSeeBar.setProgress(mCircleTimeSeeBar.getMax() - DEFAULT_CIRCLE_TIME);

        mDoubleFingerTips.setVisibility(hasShownTips() ? View.GONE : View.VISIBLE);

        try {
            // The factory class from the options is created reflectively with its no-argument
            // constructor, and any failure aborts the activity with a RuntimeException. A null
            // stat service is replaced by a no-op one, so later onEvent calls need no null checks.
            FlowImageFactory factory = (FlowImageFactory) mOptions.getFactory().newInstance();
            mIStatSrv = factory.createStatSrv(this);
            if (mIStatSrv == null) {
                mIStatSrv = new NoOpStatSrv();
            }
            mIMusicSrc = factory.createMusicSrc(this);
        } catch (Exception e) {
            throw new RuntimeException("Create FlowImageFactory and is's Srv Failed:" + e);
        }

        // The image view's state is restored first, then the activity's modes and music, so the
        // setOperateMode and setMaskMode calls below apply the restored values.
        if (savedInstanceState != null) {
            mImageView.restoreInstanceState(savedInstanceState);
            restoreFromSavedInstanceState(savedInstanceState);
        }

        mImageView.setAdjustWhenViewSizeChanged(true);

        startGuideAnimation();
        // setOperateMode logs a stat event, so it has to follow the factory block that sets
        // mIStatSrv.
        setOperateMode(mOPMode);
        setMaskMode(mIsMaskMode);
    }

    /**
     * Shows progress at 5 percent, hands the current music and mask to the compose view, stops any
     * preview and starts composing. The listener moves every UI-touching callback onto the UI
     * thread.
     */
    private void composeVideo() {
        showProgress(getString(R.string.fi_video_compositing, 5));
        mVideoComposeView.setMusicPath(mMusicPath);
        mVideoComposeView.setMaskBitmap(mImageView.getMaskBitmap());
        mVideoComposeView.setOnComposeListener(new OnComposeListener() {
            @Override
            public void onComposeCompleted() {
                runOnUiThread(() -> {
                    dismissProgress();
                    mIStatSrv.onEvent("fi_compose_success");
                    Toast.makeText(FlowImageActivity.this, R.string.fi_video_compose_successfully, Toast.LENGTH_SHORT).show();
                    // With a next intent the activity starts it and stays open; otherwise it
                    // returns RESULT_OK to the launcher and finishes.
                    Intent nextIntent = getIntent().getParcelableExtra(KEY_NEXT_INTENT);
                    if (nextIntent != null) {
                        startActivity(nextIntent);
                    } else {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void onComposeError(Throwable e) {
                runOnUiThread(() -> {
                    dismissProgress();
                    mIStatSrv.onEvent("fi_compose_failed", e, mOptions.getExtras());
                    Toast.makeText(FlowImageActivity.this, getString(R.string.fi_video_compose_failed_by, -1), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onComposeProgress(int progress) {
                // Values up to 5 are dropped because the dialog already shows 5. A value of 100 is
                // shown as 99, so the dialog reads at most 99 until completion dismisses it.
                if (progress <= 5) {
                    return;
                }
                runOnUiThread(() -> {
                    int temp = progress;
                    if (temp >= 100) {
                        temp = 99;
                    }
                    showProgress(getString(R.string.fi_video_compositing, temp));
                });
            }
        });
        // Stopping the preview restores the editing controls before composing starts.
        stopPreview();
        mVideoComposeView.compose();
    }

    /**
     * Stores the mode, updates the checked button, mask tools and delete button, informs the image
     * view and logs an event on every call, including the calls from initEditor and
     * exitPreviewMode. If a preview is playing, stopPreview runs, and its exitPreviewMode calls
     * this method again with the same mode.
     */
    private void setOperateMode(int mode) {
        mOPMode = mode;

        switch (mode) {
            case OP_MODE_ANIMATE:
                mAnimateBtn.setChecked(true);
                mMaskBtn.setChecked(false);
                mAnchorBtn.setChecked(false);
                mAdjustMaskLayout.setVisibility(View.GONE);
                mImageView.setOperateMode(OP_MODE_ANIMATE);
                mDeleteBtn.setVisibility(mImageView.getSelectedState() ? View.VISIBLE : View.GONE);
                notifyCanUndoRedoStateChanged();
                mIStatSrv.onEvent("fi_animate_arrow_btn_click");
                break;
            case OP_MODE_MASK:
                mMaskBtn.setChecked(true);
                mAnimateBtn.setChecked(false);
                mAnchorBtn.setChecked(false);
                // In mask mode the brush tools stay hidden while a preview plays.
                mAdjustMaskLayout.setVisibility(mVideoComposeView.isPlaying() ? View.GONE : View.VISIBLE);
                mImageView.setOperateMode(OP_MODE_MASK);
                mDeleteBtn.setVisibility(mImageView.getSelectedState() ? View.VISIBLE : View.GONE);
                notifyCanUndoRedoStateChanged();
                mIStatSrv.onEvent("fi_mask_btn_click");
                break;
            case OP_MODE_ANCHOR:
                mAnchorBtn.setChecked(true);
                mAnimateBtn.setChecked(false);
                mMaskBtn.setChecked(false);
                mAdjustMaskLayout.setVisibility(View.GONE);
                mImageView.setOperateMode(OP_MODE_ANCHOR);
                mDeleteBtn.setVisibility(mImageView.getSelectedState() ? View.VISIBLE : View.GONE);
                notifyCanUndoRedoStateChanged();
                mIStatSrv.onEvent("fi_anchor_btn_click");
                break;
        }

        if (mVideoComposeView.isPlaying()) {
            stopPreview();
        }
    }

    /**
     * Sizes the compose view to the largest box with the bitmap's aspect ratio that fits the image
     * view, and centers it. A 1080×1500 view and a 720×1280 bitmap give scales 1.5 and 1.172, so
     * the box is 843×1500.
     */
    private void fitVideoToImage() {
        float scaleX = (float) mImageView.getWidth() / mSrcBitmap.getWidth();
        float scaleY = (float) mImageView.getHeight() / mSrcBitmap.getHeight();
        float scale = Math.min(scaleX, scaleY);
        float fitVideoWidth = mSrcBitmap.getWidth() * scale;
        float fitVideoHeight = mSrcBitmap.getHeight() * scale;
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) fitVideoWidth, (int) fitVideoHeight);
        layoutParams.gravity = Gravity.CENTER;
        mVideoComposeView.setLayoutParams(layoutParams);
        mVideoComposeView.requestLayout();
    }

    private void handleMusicResult(int resultCode, Intent data) {
        // A null result leaves the music and the preview unchanged.
        IMusicSrc.ResultInfo resultSrc = mIMusicSrc.parseResult(resultCode, data);
        if (resultSrc != null) {
            mMusicPath = resultSrc.musicPath;
            mMusicParcelable = resultSrc.musicParcelable;

            // 启动预览失败时每200ms重试一次，最多5次
            retryTimes = 5;
            // The first attempt runs 10 ms later, and each failure reposts after 200 ms until
            // retryTimes reaches zero, giving five attempts in all.
            mVideoComposeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        startPreview();
                    } catch (Exception e) {
                        retryTimes--;
                        if (retryTimes > 0) {
                            mVideoComposeView.postDelayed(this, 200);
                        }
                    }
                }
            }, 10);
        }
    }

    /**
     * A single dialog is created lazily and reused. Each call updates its text and reinstalls the
     * cancel listener, and cancelling the dialog cancels the running composition.
     */
    private void showProgress(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(dialogInterface -> {
            mVideoComposeView.cancelCompose();
            Toast.makeText(FlowImageActivity.this, R.string.fi_compositing_is_cancel, Toast.LENGTH_SHORT).show();
        });
        mProgressDialog.show();
    }

    private void setTipsShown(boolean isShow) {
        getSharedPreferences(FLOW_IMAGE, MODE_PRIVATE).edit().putBoolean(getString(R.string.fi_key_has_show_tips), isShow).apply();
    }

}
