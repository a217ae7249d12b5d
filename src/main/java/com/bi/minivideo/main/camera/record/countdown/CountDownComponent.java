/*
 * Shows a bottom dialog where the user picks a start delay, a capture-length mode and an
 * auto-pause point on a seek bar. The bar's max is the capture max time, its secondary progress is
 * the duration already recorded, and its primary progress is the pause point. Dragging the bar or
 * its thumb keeps the point at or after the recorded duration, moves the labels and pauses music.
 * Releasing sweeps the time needle toward the point while the music replays from the same spot,
 * and when the sweep ends the bar is rebuilt from the RecordModel. A loudness waveform from the
 * track's beat config is drawn behind the bar, and on dismiss the chosen point is written back to
 * the model and resources are released.
 */
package com.bi.minivideo.main.camera.record.countdown;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.bi.basesdk.util.ScreenUtil;
import com.bi.baseui.component.PopupComponent;
import com.bi.baseui.utils.ToastUtil;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.component.progressbar.ProgressBarComponent;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.camera.record.game.event.GuideShowEvent;
import com.bi.minivideo.main.camera.record.game.http.MusicDataRepository;
import com.bi.musicstore.music.repo.PcmInfo;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.camera.record.setting.MusicPlayer;
import com.bi.minivideo.main.camera.statistic.RecordStatistic;
import com.bi.minivideo.main.event.BeautyPanelEvent;
import com.bi.minivideo.main.expression.ExpressionInfo;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.bi.minivideo.utils.animation.ViewAnimator;
import com.yy.mobile.util.ResolutionUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.valid.BlankUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.athena.annotation.MessageBinding;

/**
 * 倒计时界面
 *
 */
public class CountDownComponent extends PopupComponent {
    private static final String TAG = "CountDownComponent";
    /**
     * Lead-in in milliseconds. On release, the needle sweep and the music replay start this far
     * before the chosen pause point, but never before the recorded duration.
     */
    private static final int MIN_PROGRESS = 4000;
    /**
     * UI
     */
    private View rootView;
    private TextView hintText;
    private ImageView timeNeedle;
    private SeekBar progressBar;
    private ImageView thumbView;

    private TextView autoPauseTimeText;
    private TextView progressTimeText;

    /**
     * Last chosen start delay in seconds (0, 3 or 6), set by onDelayModeChanged and passed to
     * countDownCallBack.
     */
    private int delaySeconds;

    /**
     * Set once restoreCountDownProgress has applied a saved pause point, so later refreshes (after
     * each needle sweep or mode change) do not apply it again.
     */
    private boolean progressRestored;

    public MusicPlayer musicPlayer;
    private RecordModel recordModel;
    private ViewAnimator timeAnimator;
    private Disposable disposable;
    private RadioGroup delayGroup;
    private RadioGroup recordTimeGroup;
    private RadioButton twentySecondButton;
    private RadioButton fiftySecondButton;

    private Disposable beatConfigSubscription;
    /**
     * Per-segment loudness samples for the whole track, filled asynchronously by initMusicData;
     * drawWaveform draws only the slice that falls inside the recording window.
     */
    private List<PcmInfo> pcmInfos;
    /**
     * Full track length from the music store; drawWaveform uses it to map mMusicStartTime and the
     * window length onto pcmInfos indices.
     */
    private int musicDuration;

    /**
     * When true, the next onDismiss does not post BeautyPanelEvent(false) and clears the flag
     * instead.
     */
    private boolean skipPauseEvent;

    /**
     * Receives the delay in seconds each time the delay radio selection changes; may be null.
     */
    private ICountDownCallBack countDownCallBack;

    public interface ICountDownCallBack {
        /**
         * Receives seconds (0, 3 or 6), not a radio button id.
         */
        void onDelayMode(int mode);
    }

    /**
     * Switches the capture-length mode, then caps the effective max time at the music length when
     * music is set. Example: music 12000 with mode 60000 gives mCaptureMaxTime 12000, and with no
     * music it gives 60000. An unknown id leaves the mode as it was but still recomputes
     * everything below.
     */
    private void onRecordTimeSelected(int checkedId) {

        if (checkedId == R.id.record_time_twenty) {
            recordModel.mCaptureMaxTimeMode = 15000;
            ToastUtil.showToast("已选择20s拍摄模式", 500);
        } else if (checkedId == R.id.record_time_fifty) {
            recordModel.mCaptureMaxTimeMode = 60000;
            ToastUtil.showToast("已选择50s拍摄模式", 500);
        }

        if (!BlankUtil.isBlank(recordModel.mMusicPath) && recordModel.mMusicDuration > 0) {
            if (recordModel.mMusicDuration < recordModel.mCaptureMaxTimeMode) {
                recordModel.mCaptureMaxTime = recordModel.mMusicDuration;
            } else {
                recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;
            }
        } else {
            recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;
        }
        // The seek bar takes the new max here, before the recording progress bar is reset to the
        // same max.
        refreshProgress();

        if (getProgressBarComponent() != null) {
            getProgressBarComponent().resetProgress();
            getProgressBarComponent().setMaxDuration(recordModel.mCaptureMaxTime);
            // The countdown marker is placed at the pause point only when that point lies before
            // the end; otherwise it is hidden.
            if (recordModel.mCountDownTime < recordModel.mCaptureMaxTime) {
                getProgressBarComponent().setCountDownPoint(progressBar.getProgress());
            } else {
                getProgressBarComponent().setCountDownPointVisibility(View.INVISIBLE);
            }
        }
        // 重新绘制
        drawWaveform();
    }

    /**
     * Without music this returns at once, leaving pcmInfos null so drawWaveform draws nothing. The
     * track duration is read synchronously, while the beat config arrives later and triggers a
     * redraw.
     */
    private void initMusicData() {
        if (recordModel.musicInfo == null) {
            return;
        }
        IMusicStoreCore musicStore = tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class);
        musicDuration = musicStore.getDuration(recordModel.musicInfo.musicPath);
        // The subscription is kept so that destroy can dispose it. On failure it only logs, and
        // the bar keeps its previous background.
        beatConfigSubscription = MusicDataRepository.getInstance()
                .getMusicBeatConfig(recordModel.musicInfo.id, recordModel.musicInfo.beatConfigPath)
                .subscribe(musicBeatConfig -> {
                    // The view may already be set up by the time this arrives, so the waveform is
                    // redrawn here.
                    pcmInfos = musicBeatConfig.mPcmInfos;
                    drawWaveform();
                }, e -> MLog.warn(TAG, "no beat config"));
    }


    /**
     * Called once from initViews. While a sounding music-magic expression is active, the pause
     * controls are greyed and disabled; otherwise they are enabled and shown at full opacity.
     */
    private void updateAutoPauseHint() {
        if (isExpressionVoice(GroupExpandJson.ExpressionType.MUSIC_MAGIC)) {
            // 有声表情暂不支持自动暂停
            hintText.setText("有声表情不支持自动暂停");
            progressBar.setEnabled(false);
            progressBar.setClickable(false);

            // Setting secondary progress to the capture max fills the whole bar, so there is no
            // free range left for the needle or thumb.
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(recordModel.mCaptureMaxTime);
            timeNeedle.setVisibility(View.INVISIBLE);
            thumbView.setEnabled(false);
            thumbView.setClickable(false);
            progressBar.setAlpha(0.4f);
            autoPauseTimeText.setTextColor(Color.parseColor("#80FFFFFF"));
        } else {
            hintText.setText("拖动指针设置自动暂停");
            progressBar.setEnabled(true);
            progressBar.setClickable(true);

            timeNeedle.setVisibility(View.VISIBLE);
            thumbView.setEnabled(true);
            thumbView.setClickable(true);
            progressBar.setAlpha(1f);
            autoPauseTimeText.setTextColor(Color.parseColor("#fff222"));

        }
    }

    /**
     * Looks up the recording progress bar by its registered name; every caller null-checks the
     * result.
     */
    private ProgressBarComponent getProgressBarComponent() {
        return (ProgressBarComponent) (recordModel.recordComponentManager.getComponent("RecordProgressBar"));
    }


    /**
     * Wires the seek bar, the delay group and the capture-length group. The length group reacts to
     * changes only when nothing has been recorded (no duration and no break points) and the
     * expression allows a switch. Otherwise each length button consumes a tap-up on the unchecked
     * option and shows a toast, so the selection cannot change.
     */
    private void bindListeners() {
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every change, including programmatic setProgress, so the progress never
                // stays below the recorded duration; any running needle sweep is cancelled.
                clampProgress();

                updateHint(seekBar.getProgress(), seekBar.getSecondaryProgress());

                if (timeAnimator != null) {
                    timeAnimator.cancel();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                clampProgress();

                MLog.info(TAG, "onStartTrackingTouch");
                pausePlay();

                updateHint(seekBar.getProgress(), seekBar.getSecondaryProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                clampProgress();

                // Starts the replay MIN_PROGRESS before the pause point, but no earlier than the
                // recorded duration. Example: progress 10000 with secondary 3000 starts from 6000
                // over 4000 ms; progress 5000 with secondary 3000 starts from 3000 over 2000 ms.
                int fallbackMillSecond = MIN_PROGRESS;
                int fallbackProgress = seekBar.getProgress() - MIN_PROGRESS;
                if (fallbackProgress < seekBar.getSecondaryProgress()) {
                    fallbackProgress = seekBar.getSecondaryProgress();
                    fallbackMillSecond = seekBar.getProgress() - seekBar.getSecondaryProgress();
                }

                MLog.info(TAG, "onStopTrackingTouch moveTimeNeedleByProgress");

                // No needle sweep is started while a sounding expression is active or when no
                // music path is set.
                if (!isExpressionVoice(GroupExpandJson.ExpressionType.MUSIC_MAGIC)
                        && !StringUtils.isEmpty(recordModel.mMusicPath)) {
                    moveTimeNeedleByProgress(fallbackProgress, seekBar.getProgress(), fallbackMillSecond);
                }

                if (getProgressBarComponent() != null) {
                    // At the far end of the bar the marker is set to 60000 and hidden; otherwise
                    // it is placed at the chosen time.
                    if (progressBar.getProgress() == progressBar.getMax()) {
                        getProgressBarComponent().setCountDownPoint(60000.0F);
                        getProgressBarComponent().setCountDownPointVisibility(View.INVISIBLE);
                    } else {
                        getProgressBarComponent().setCountDownPoint(progressBar.getProgress());
                    }
                }

                // The music restarts at the same offset the needle sweep starts from, so the two
                // run in step.
                playMusicFrom(fallbackProgress);
            }
        });
        delayGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            onDelayModeChanged(i);
        });
        // 选择之后不再支持改变时长
        if (!(recordModel.mCaptureDuration > 0 || recordModel.mBreakPoints > 0) && recordModel.captureMaxTimeEnable) {
            recordTimeGroup.setOnCheckedChangeListener((ViewGroup, i) -> {
                onRecordTimeSelected(i);
            });
        } else {
            twentySecondButton.setOnTouchListener((view1, motionEvent) -> {
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                if (!twentySecondButton.isChecked()) {
                    ToastUtil.showToast(recordModel.captureMaxTimeEnable ? "拍摄过程不支持切换哦" : "该表情不支持切换哦");
                    return true;
                }
                return false;
            });
            fiftySecondButton.setOnTouchListener((view1, motionEvent) -> {
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                if (!fiftySecondButton.isChecked()) {
                    ToastUtil.showToast(recordModel.captureMaxTimeEnable ? "拍摄过程不支持切换哦" : "该表情不支持切换哦");
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * Lets the thumb image be dragged directly. On a move, the raw screen x minus a 32 dp inset
     * becomes a fraction of the bar width and then a progress value; for example, bar width 600
     * px, max 60000 and finger at 332 px with a 32 px inset give 30000. Release mirrors
     * onStopTrackingTouch, except that the needle sweep is not gated on the expression or music
     * path. Returning false leaves the event unconsumed.
     */
    private void bindThumbTouch() {
        thumbView.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                int paddingLeft = ScreenUtil.getInstance().dpToPx(32);
                float moveRatio = (motionEvent.getRawX() - paddingLeft) / progressBar.getWidth();
                float progress = progressBar.getMax() * moveRatio;
                // 移动指针
                progressBar.setProgress((int) progress);
                clampProgress();

                pausePlay();

                updateHint(progressBar.getProgress(), progressBar.getSecondaryProgress());
                MLog.info(TAG, "ivThumb onTouch ");
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                clampProgress();

                int fallbackMillSecond = MIN_PROGRESS;
                int fallbackProgress = progressBar.getProgress() - MIN_PROGRESS;
                if (fallbackProgress < progressBar.getSecondaryProgress()) {
                    fallbackProgress = progressBar.getSecondaryProgress();
                    fallbackMillSecond = progressBar.getProgress() - progressBar.getSecondaryProgress();
                }

                MLog.info(TAG, "onStopTrackingTouch moveTimeNeedleByProgress");
                moveTimeNeedleByProgress(fallbackProgress, progressBar.getProgress(), fallbackMillSecond);

                if (getProgressBarComponent() != null) {
                    if (progressBar.getProgress() == progressBar.getMax()) {
                        getProgressBarComponent().setCountDownPoint(60000.0F);
                        getProgressBarComponent().setCountDownPointVisibility(View.INVISIBLE);
                    } else {
                        getProgressBarComponent().setCountDownPoint(progressBar.getProgress());
                    }
                }

                playMusicFrom(fallbackProgress);
            }
            return false;
        });
    }

    /**
     * Renders the loudness samples for the recording window as a bitmap and sets it as the seek
     * bar background. The window runs from mMusicStartTime for the shorter of the music duration
     * and the mode max, and is mapped to indices by size/musicDuration. Example: 200 samples, a
     * 100000 track, start 20000 and window 15000 give indices 40 to 70, so 30 bars. The method
     * returns early on missing data or an empty or out-of-range slice.
     */
    private void drawWaveform() {
        if (null == pcmInfos || pcmInfos.isEmpty() || musicDuration <= 0) {
            return;
        }
        int size = pcmInfos.size();
        int duration = recordModel.mMusicDuration <= recordModel.mCaptureMaxTimeMode
                ? recordModel.mMusicDuration : recordModel.mCaptureMaxTimeMode;
        int start = (int) (recordModel.mMusicStartTime / 1f / musicDuration * size);
        int end = (int) ((recordModel.mMusicStartTime + duration) / 1f / musicDuration * size);
        if (end <= start || end > size) {
            return;
        }
        // The bars share the screen width less 62 dp equally.
        float width = ResolutionUtils.getScreenWidth(getContext()) - ResolutionUtils.convertDpToPixel(62, getContext());
        float barWidth = width / (end - start);

        ArrayList<PcmInfo> list = new ArrayList<>();
        list.addAll(pcmInfos.subList(start, end));
        float height = ResolutionUtils.convertDpToPixel(30, getContext());
        Bitmap b = Bitmap.createBitmap((int) (barWidth * (end - start)), (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setColor(Color.parseColor("#aaaaaa"));
        float left = 0, top;
        float right;
        float bottom;
        float barh;
        RectF rectF = new RectF(0, 0, 0, 0);
        for (PcmInfo pcmInfo : list) {
            // strengthRatio is used as a percentage of the 30 dp height. Bars are centred
            // vertically, and zero-height bars are skipped but still advance left.
            barh = height * pcmInfo.strengthRatio / 100;
            right = left + barWidth;
            top = (height - barh) / 2;
            bottom = top + barh;
            if (barh != 0) {
                rectF.left = left;
                rectF.top = top;
                rectF.right = right;
                rectF.bottom = bottom;
                canvas.drawRect(rectF, paint);
            }
            left = right;
        }
        canvas.save();
        canvas.restore();
        BitmapDrawable bd = new BitmapDrawable(getResources(), b);
        bd.setBounds(0, 0, b.getWidth(), b.getHeight());
        progressBar.setBackground(bd);
    }

    private void checkRecordTimeButton() {
        // Any mode other than 15000 checks the long-mode button; once listeners are bound, this
        // check can itself fire onRecordTimeSelected.
        if (recordModel.mCaptureMaxTimeMode == 15000) {
            recordTimeGroup.check(R.id.record_time_twenty);
        } else {
            recordTimeGroup.check(R.id.record_time_fifty);
        }
    }

    /**
     * 拦截非法拖动，不可小于已选定的最小值
     */
    private void clampProgress() {
        if (progressBar.getProgress() < progressBar.getSecondaryProgress()) {
            progressBar.setProgress(progressBar.getSecondaryProgress());
        }
        // Each call also moves the recorded-duration needle and its seconds label.
        moveTimeNeedle(progressBar.getSecondaryProgress());
    }

    /**
     * 移动设置指示针的时间
     */
    private void moveTimeNeedle(int secondProgress) {
        // x offset = left padding − half the needle width + fraction × progress-drawable width.
        // Example: padding 20, needle 10, width 600 and 15000 of 60000 give 20 − 5 + 150 = 165.
        // The label shows the bar's secondary progress in whole seconds, not the argument.
        int left = progressBar.getPaddingLeft();

        float percent = (float) secondProgress / progressBar.getMax();
        float position = progressBar.getProgressDrawable().getBounds().width() * percent;

        timeNeedle.setTranslationX(left - timeNeedle.getWidth() / 2 + position);
        progressTimeText.setTranslationX(left - timeNeedle.getWidth() / 2 + position);
        int now = progressBar.getSecondaryProgress() / 1000;
        progressTimeText.setText(now + "s");
    }

    /**
     * 重置倒计时选择的进度，或者说恢复之前选择的进度
     */
    private void refreshProgress() {
        // Rebuilds the bar from the model. The max becomes mCaptureMaxTime when positive, the
        // secondary becomes the recorded duration capped at the mode max, and the primary becomes
        // mCountDownTime, which a saved pause point may then override. Finally the needle, thumb
        // and labels are repositioned.
        if (recordModel.mCaptureMaxTime > 0) {
            progressBar.setMax(recordModel.mCaptureMaxTime);// 最大值就是所有支持的时长
        }
        int currentProgress = (int) recordModel.mCaptureDuration;
        int secondProgress = currentProgress;
        if (currentProgress > recordModel.mCaptureMaxTimeMode) {
            secondProgress = recordModel.mCaptureMaxTimeMode;
        }
        currentProgress = (int) recordModel.mCountDownTime;
        progressBar.setProgress(currentProgress);
        progressBar.setSecondaryProgress(secondProgress); // 第二进度条就是chosenTime

        restoreCountDownProgress(secondProgress);

        // 修复移动指针位置
        updateNeedlePosition();
        updateHint(progressBar.getProgress(), progressBar.getSecondaryProgress());
    }

    /**
     * Uses the same position formula as moveTimeNeedle, driven by the current secondary progress.
     */
    private void updateNeedlePosition() {
        int left = progressBar.getPaddingLeft();
        // 注意，这里的宽度是 ProgressDrawable 的边界宽度
        int width = progressBar.getProgressDrawable().getBounds().width();
        float position = (float) progressBar.getSecondaryProgress() / progressBar.getMax() * width;

        timeNeedle.setTranslationX(left - timeNeedle.getWidth() / 2 + position);
        progressTimeText.setTranslationX(left - timeNeedle.getWidth() / 2 + position);
        int now = progressBar.getSecondaryProgress() / 1000;
        progressTimeText.setText(now + "s");
    }

    /**
     * Releases the player and disposes both subscriptions, nulling each so a repeated call does
     * nothing; onDismiss calls it on every close.
     */
    public void destroy() {
        MLog.info(TAG, "destroy() ");
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        if (beatConfigSubscription != null && !beatConfigSubscription.isDisposed()) {
            beatConfigSubscription.dispose();
            beatConfigSubscription = null;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Needs musicPlayer to be set; destroy nulls it.
     */
    public void pausePlay() {
        MLog.info(TAG, "pausePlay");
        musicPlayer.setPlaying(false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // In DialogFragment, onGetLayoutInflater is what builds the dialog, so calling it forces
        // creation before the superclass attaches the content view; views are bound only after
        // that.
        if (getDialog() == null) {
            onGetLayoutInflater(bundle);
        }
        super.onActivityCreated(bundle);
        initViews(rootView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the dialog is built with a full-screen, no-title theme.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Produces a transparent 250 dp bottom sheet with no dimming that closes on an outside
        // tap.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) ResolutionUtils.convertDpToPixel(250, getContext()));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Inflated without a parent; the size comes from the window layout set in onCreateDialog.
        rootView = layoutInflater.inflate(R.layout.fragment_count_down_layout, null);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (!skipPauseEvent) {
            tv.athena.core.sly.Sly.Companion.postMessage(new BeautyPanelEvent(false));
        } else {
            skipPauseEvent = false;
        }
        if (timeAnimator != null) {
            timeAnimator.cancel();
            // pausePlay must run before destroy, because destroy sets musicPlayer to null.
            pausePlay();
        }
        destroy();

        // Saves the pause point and the recorded duration at dismissal. On the next showing,
        // restoreCountDownProgress applies the point only if the recorded duration has not changed
        // since.
        recordModel.mCountDownProgress = progressBar.getProgress();
        recordModel.mTempCaptureDuration = recordModel.mCaptureDuration;
        super.onDismiss(dialogInterface);
    }

    @MessageBinding
    public void onGuideShow(GuideShowEvent event) {
        // Delivered through CountDownComponent$$SlyBinder.
        MLog.debug(TAG, "onGuideShow:" + (null == event ? "null event" : "isShow：" + event.isShow));
        // Closes only when the guide is being shown and this dialog is visible;
        // dismissAllowingStateLoss allows this even if the host's state has already been saved.
        if (event.isShow && isShowing()) {
            // 关闭自己
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // An instance that is already added is dismissed first, so show does not add the same
        // fragment twice.
        if (isAdded()) {
            dismiss();
        }
        super.show(fragmentManager, tag);
    }

    /**
     * Converts both progress values to needle x offsets with the moveTimeNeedle formula and
     * animates between them. Because fallbackMillSecond always equals currentProgress −
     * fromProgress, the needle moves at recording speed.
     */
    private void moveTimeNeedleByProgress(int fromProgress, int currentProgress, long fallbackMillSecond) {
        int left = progressBar.getPaddingLeft();
        // 注意，这里的宽度是 ProgressDrawable 的边界宽度
        int width = progressBar.getProgressDrawable().getBounds().width();
        float fromPercent = (float) fromProgress / progressBar.getMax();/////fromProgress - -------4秒,需要减去
        float fromPercentX = width * fromPercent;
        float fromTranslationX = left - timeNeedle.getWidth() / 2 + fromPercentX;
        float toPercent = (float) currentProgress / progressBar.getMax();
        float toPercentX = width * toPercent;
        float toTranslationX = left - timeNeedle.getWidth() / 2 + toPercentX;
        MLog.info(TAG, "left=" + left + ",boundsWidth=" + width
                + ",fromPercent=" + fromPercent + ",fromPercentX="
                + fromPercentX + ",fromTranslationX=" + fromTranslationX
                + "toPercent=" + toPercent + ",toPercentX=" + toPercentX
                + ",toTranslationX=" + toTranslationX);

        animateTimeNeedle(fromTranslationX, toTranslationX, fallbackMillSecond);
    }

    private void animateTimeNeedle(float fromTranslationX, float toTranslationX, long fallbackMillSecond) {
        // Nothing is animated without a music path. When the animation stops, the music is paused
        // and the bar is rebuilt through refreshProgress.
        if (!isMusicAvailable()) {
            return;
        }

        MLog.info(TAG, "fallbackMillSecond =" + fallbackMillSecond);
        timeAnimator = ViewAnimator.animate(timeNeedle)
                .translationX(fromTranslationX, toTranslationX)
                .duration(fallbackMillSecond)
                .onStart(() -> {
                })
                .onStop(() -> {
                    // 移动指针动画完成
                    MLog.info(TAG, "moveTimeNeedleAnimation onStop()");
                    pausePlay();
                    refreshProgress();

                })
                .start();
    }

    public boolean isMusicAvailable() {
        // True when the player has a non-empty path; musicPlayer must be non-null.
        return !StringUtils.isEmpty(musicPlayer.getMusicPath());
    }

    public void updateHint(int progress, int secondProgress) {
        // A progress below the recorded duration is ignored. Otherwise the thumb and its label
        // move to the progress x. When progress and recorded duration share the same whole second,
        // the label is cleared; otherwise it shows one-decimal seconds, e.g. 12345 becomes 12.3s.
        // The hint line is left alone while a sounding expression is active.
        if (progress < secondProgress) {
            return;
        }
        // 之前的进度
        int left = progressBar.getPaddingLeft();
        float percent = (float) progress / progressBar.getMax();
        float position = progressBar.getProgressDrawable().getBounds().width() * percent;

        float x = left - thumbView.getWidth() / 2 + position;
        thumbView.setTranslationX(x);
        autoPauseTimeText.setTranslationX(x);
        float thisTime = (float) (progressBar.getProgress() / 1000.0);

        if (Math.abs(progressBar.getProgress() / 1000 - progressBar.getSecondaryProgress() / 1000) < 1) {
            autoPauseTimeText.setText("");
            if (!isExpressionVoice(GroupExpandJson.ExpressionType.MUSIC_MAGIC)) {
                hintText.setText("拖动指针设置自动暂停");
            }
        } else {
            autoPauseTimeText.setText(formatSeconds(thisTime) + "s");
            if (!isExpressionVoice(GroupExpandJson.ExpressionType.MUSIC_MAGIC)) {
                hintText.setText("将在第" + formatSeconds(thisTime) + "s自动暂停拍摄");
            }
        }
    }

    public String formatSeconds(float time) {
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale.
        return String.format(Locale.ENGLISH, "%.1f", time).toString();
    }

    public boolean isExpressionVoice(GroupExpandJson.ExpressionType expressionType) {
        // True only when a current expression of the given type exists with operationType "1"; a
        // missing service or expression gives false.
        IExpressionCore expressionCore = tv.athena.core.axis.Axis.INSTANCE.getService(IExpressionCore.class);
        ExpressionInfo expressionInfo = expressionCore == null ? null : expressionCore.getCurrentExpression(expressionType);
        if (expressionInfo != null) {
            return expressionInfo.operationType.equals("1");
        }
        return false;
    }

    public void playMusicFrom(int fallbackProgress) {
        // Seeks to the track offset mMusicStartTime plus the given progress and plays. Does
        // nothing without a player or music path, or while a sounding expression is active.
        if (!isExpressionVoice(GroupExpandJson.ExpressionType.MUSIC_MAGIC)) {
            String musicPath = recordModel.mMusicPath;

            if (musicPlayer == null || StringUtils.isEmpty(musicPath)) {
                return;
            }
            musicPlayer.setPlaying(true);
            musicPlayer.seekTo(recordModel.mMusicStartTime + fallbackProgress).setPlaying(true);
        } else {
            MLog.info(TAG, "[startPlay] isExpressionVoice = true");
        }
    }

    /*
     * 恢复倒计时进度条
     * */
    private void restoreCountDownProgress(int secondProgress) {
        // Applies a saved pause point at most once per instance, and only when it lies beyond the
        // recorded duration and that duration equals the one saved at dismissal. Example: saved
        // point 20000 with saved duration 8000 and current 8000 restores 20000; if the duration is
        // now 9000, the point is not applied. Both saved values are cleared only after a
        // successful restore.
        if (progressRestored) { // 已回复过，不需要重设
            return;
        }
        // 无需恢复
        if (recordModel.mCountDownProgress == 0) {
            return;
        }
        if (secondProgress >= recordModel.mCountDownProgress) {
            return;
        } else if (secondProgress != recordModel.mTempCaptureDuration) {
            return;
        }
        progressRestored = true;
        progressBar.setProgress(recordModel.mCountDownProgress);
        recordModel.mCountDownProgress = 0;
        recordModel.mTempCaptureDuration = 0;
    }

    private void onDelayModeChanged(int checkedId) {
        // Maps the radio id to seconds and reports a statistic code per choice; unknown ids fall
        // back to 0.
        if (checkedId == R.id.rbDelaySixSecond) {
            delaySeconds = 6;
            RecordStatistic.reportEvent0013("3");
        } else if (checkedId == R.id.rbDelayThreeSecond) {
            delaySeconds = 3;
            RecordStatistic.reportEvent0013("2");
        } else {
            delaySeconds = 0;
            RecordStatistic.reportEvent0013("1");
        }
        if (null != countDownCallBack) {
            countDownCallBack.onDelayMode(delaySeconds);
        }
    }

    private void checkDelayMode(int delaySeconds) {
        // Reverse of onDelayModeChanged; any value other than 3 or 6 checks the zero button. This
        // runs after bindListeners, so a changed selection also goes through onDelayModeChanged.
        if (delaySeconds == 6) {
            delayGroup.check(R.id.rbDelaySixSecond);
        } else if (delaySeconds == 3) {
            delayGroup.check(R.id.rbDelayThreeSecond);
        } else {
            delayGroup.check(R.id.rbDelayZeroSecond);
        }
    }

    private void initViews(View view) {
        // Order matters here. The max and secondary are set before clampProgress and the
        // listeners. refreshProgress is posted so the progress drawable has measured bounds for
        // positioning. The radio checks run after the listeners are bound so their handlers fire.
        hintText =  view.findViewById(R.id.text_hint);
        progressBar =  view.findViewById(R.id.sbRecordProgress);
        delayGroup =  view.findViewById(R.id.rgDelayInterval);
        timeNeedle =  view.findViewById(R.id.ivTimeNeedle);
        thumbView =  view.findViewById(R.id.ivThumb);
        bindThumbTouch();

        autoPauseTimeText =  view.findViewById(R.id.auto_pause_time);
        progressTimeText =  view.findViewById(R.id.progress_time);
        // 此方便时限的设置改变
        progressBar.setMax(recordModel.mCaptureMaxTime);
        // Secondary starts at the mode max and is replaced by the recorded duration when the
        // posted refresh runs.
        progressBar.setSecondaryProgress(recordModel.mCaptureMaxTimeMode);

        recordTimeGroup =  view.findViewById(R.id.record_total_time);
        twentySecondButton =  view.findViewById(R.id.record_time_twenty);
        fiftySecondButton =  view.findViewById(R.id.record_time_fifty);

        clampProgress();
        updateAutoPauseHint();
        bindListeners();

        progressBar.post(() -> {
            refreshProgress();
        });

        checkDelayMode(recordModel.mCaptureReadyMode);
        checkRecordTimeButton();

        initMusicData();
    }
}
