package com.bi.minivideo.main.camera.record.setting;

import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.cpiz.android.bubbleview.BubbleLinearLayout;
import com.cpiz.android.bubbleview.BubblePopupWindow;

/**
 * The settings bubble of the record screen (layout record_new_setting_menu): the longest
 * recording (15 s / 60 s, fixed once a segment is recorded or when a game forbids it), the
 * count-down before recording (off, 3 s, 6 s), beauty, the last-frame shadow, and where the
 * recording stops on its own. Choices are shown from the RecordModel and handed to the callback.
 */
public class RecordNewSettingMenu extends BubblePopupWindow {

    /** The menu was opened in this record session (the record screen clears it). */
    public static boolean hasShown;
    /** An effect is on (cleared when the user takes the effect off). */
    public static boolean isEffectSelected;
    /** A game's Lua has set the longest recording; the menu then leaves it alone. */
    public static boolean luaCaptureMaxTimeEnabled;
    /** The user changed a setting since the last expression was chosen. */
    public static boolean menuSelectFlag;

    /**
     * What the user chose in the menu.
     */
    public interface IRecordNewSettingCallBack {
        /** Where the recording stops on its own, in ms. */
        void onAutoStopRecordingTime(int progress);

        /** Count-down before recording: 0, 3 or 6 seconds. */
        void onDelayMode(int delayModel);

        void onBeautyFace(boolean isOn);

        void onShadow(boolean isOn);

        /** The longest recording (ms), already put in the model. */
        void onRecordMaxTimeMode(int recordMaxTimeMode);
    }

    private static final int SELECTED = Color.parseColor("#FFFFE000");
    private static final int NORMAL = Color.parseColor("#AAFFFFFF");

    private final RecordModel recordModel;
    private IRecordNewSettingCallBack callBack;
    private final TextView maxTime15;
    private final TextView maxTime60;
    private final TextView[] countDowns;
    private final TextView autoStopText;
    private final SeekBar autoStopSeek;

    public RecordNewSettingMenu(View contentView, BubbleLinearLayout bubbleView, RecordModel recordModel,
                                IRecordNewSettingCallBack callBack) {
        super(contentView, bubbleView);
        this.recordModel = recordModel;
        this.callBack = callBack;
        hasShown = true;

        maxTime15 = contentView.findViewById(R.id.setting_max_time_15);
        maxTime60 = contentView.findViewById(R.id.setting_max_time_60);
        boolean maxTimeChangeable = recordModel.mBreakPoints <= 0 && recordModel.captureMaxTimeEnable
                && !luaCaptureMaxTimeEnabled;
        maxTime15.setEnabled(maxTimeChangeable);
        maxTime60.setEnabled(maxTimeChangeable);
        maxTime15.setOnClickListener(v -> chooseMaxTime(15000));
        maxTime60.setOnClickListener(v -> chooseMaxTime(60000));

        countDowns = new TextView[]{
                contentView.findViewById(R.id.setting_countdown_off),
                contentView.findViewById(R.id.setting_countdown_3),
                contentView.findViewById(R.id.setting_countdown_6)};
        int[] delays = {0, 3, 6};
        for (int i = 0; i < countDowns.length; i++) {
            final int delay = delays[i];
            countDowns[i].setOnClickListener(v -> chooseDelay(delay));
        }

        CompoundButton beauty = contentView.findViewById(R.id.setting_beauty_switch);
        beauty.setChecked(recordModel.mBeautyIntensity > 0 || recordModel.mThinFace > 0);
        beauty.setOnCheckedChangeListener((b, isOn) -> {
            menuSelectFlag = true;
            if (this.callBack != null) {
                this.callBack.onBeautyFace(isOn);
            }
        });

        CompoundButton shadow = contentView.findViewById(R.id.setting_shadow_switch);
        shadow.setChecked(recordModel.isShadow);
        shadow.setOnCheckedChangeListener((b, isOn) -> {
            menuSelectFlag = true;
            if (this.callBack != null) {
                this.callBack.onShadow(isOn);
            }
        });

        autoStopText = contentView.findViewById(R.id.setting_auto_stop_text);
        autoStopSeek = contentView.findViewById(R.id.setting_auto_stop_seek);
        autoStopSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showAutoStop(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                menuSelectFlag = true;
                int progress = Math.max(seekBar.getProgress(), (int) recordModel.mCaptureDuration);
                recordModel.mCountDownTime = progress;
                if (RecordNewSettingMenu.this.callBack != null) {
                    RecordNewSettingMenu.this.callBack.onAutoStopRecordingTime(progress);
                }
            }
        });
        refresh();
    }

    private void chooseMaxTime(int maxTime) {
        menuSelectFlag = true;
        recordModel.mCaptureMaxTimeMode = maxTime;
        recordModel.mCaptureMaxTime = maxTime;
        if (callBack != null) {
            callBack.onRecordMaxTimeMode(maxTime);
        }
        refresh();
    }

    private void chooseDelay(int delay) {
        menuSelectFlag = true;
        if (callBack != null) {
            callBack.onDelayMode(delay);
        }
        refresh();
    }

    private void refresh() {
        maxTime15.setTextColor(recordModel.mCaptureMaxTimeMode == 15000 ? SELECTED : NORMAL);
        maxTime60.setTextColor(recordModel.mCaptureMaxTimeMode == 60000 ? SELECTED : NORMAL);
        int[] delays = {0, 3, 6};
        for (int i = 0; i < countDowns.length; i++) {
            countDowns[i].setTextColor(recordModel.mCaptureReadyMode == delays[i] ? SELECTED : NORMAL);
        }
        autoStopSeek.setMax(recordModel.mCaptureMaxTime);
        int stopAt = recordModel.mCountDownProgress > 0 ? recordModel.mCountDownProgress : recordModel.mCaptureMaxTime;
        autoStopSeek.setProgress(Math.min(stopAt, recordModel.mCaptureMaxTime));
        showAutoStop(autoStopSeek.getProgress());
    }

    private void showAutoStop(int progress) {
        autoStopText.setText(autoStopText.getContext().getString(R.string.record_setting_auto_stop, progress / 1000f));
    }

    public void destroy() {
        callBack = null;
        if (isShowing()) {
            dismiss();
        }
    }
}
