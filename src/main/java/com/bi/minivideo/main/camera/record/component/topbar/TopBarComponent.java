/*
 * Drives the recording screen's top toolbar: the settings, camera-switch, speed, beauty and flash
 * buttons, plus a double-tap gesture that also switches camera. initView finds the buttons, wires
 * their listeners and brings the shared recordModel in line with saved preferences and the
 * presenter's current camera. Button handlers and lifecycle callbacks change that model, push the
 * changes to recordPresenter, and reach sibling components such as the speed bar, filter, progress
 * bar and MV entry through componentManager by name. The model also holds capture limits: maximum
 * recording time, countdown mode and music-bounded duration.
 */
package com.bi.minivideo.main.camera.record.component.topbar;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bi.baseui.utils.ToastUtil;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.LegacyRecordSettingsReader;
import com.bi.minivideo.main.camera.filter.VideoFilterLayout;
import com.bi.minivideo.main.camera.record.component.RecordComponent;
import com.bi.minivideo.main.camera.record.component.filter.RecordFilterComponent;
import com.bi.minivideo.main.camera.record.component.material.NewMaterialMvEntryComponent;
import com.bi.minivideo.main.camera.record.component.progressbar.ProgressBarComponent;
import com.bi.minivideo.main.camera.record.component.shadow.ShadowComponent;
import com.bi.minivideo.main.camera.record.component.speedbar.SpeedBarComponent;
import com.bi.minivideo.main.camera.record.event.RecordSettingClickEvent;
import com.bi.minivideo.main.camera.record.setting.RecordNewSettingMenu;
import com.bi.minivideo.main.camera.statistic.RecordStatistic;
import com.bi.minivideo.utils.ConfigUtil;
import com.cpiz.android.bubbleview.BubbleStyle;
import com.ycloud.api.videorecord.CameraDataUtils;
import com.yy.mobile.util.CommonUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;

import tv.athena.klog.api.KLog;

/**
 * 顶部工具栏的交互逻辑包括：设置、前后摄、快慢速、美颜、闪光灯
 */
public class TopBarComponent extends RecordComponent {
    /**
     * Returned by getComponentName, so it is also the key other components use to look this one
     * up.
     */
    public static final String TAG = "TopBarComponent";

    public TextView settingBtn;
    /* 前后摄 */
    public TextView rotateBtn;
    public TextView speedBtn;
    public TextView beautyBtn;
    public TextView flashBtn;

    /**
     * Created lazily on the first settings click and kept for later clicks; destroyed in
     * onDestroy.
     */
    public RecordNewSettingMenu settingMenu;
    private Runnable hideTask;

    @Override
    public void initView(View view) {
        // The buttons must be found before bindClickListeners, because each listener is attached
        // to these fields.
        super.initView(view);
        settingBtn = view.findViewById(R.id.record_set_btn);
        rotateBtn = view.findViewById(R.id.record_rotate_btn);
        speedBtn = view.findViewById(R.id.record_speed_btn);
        beautyBtn = view.findViewById(R.id.record_beauty_btn);
        flashBtn = view.findViewById(R.id.record_flash_btn);

        // syncFacingFromCamera runs after the listeners are bound, so recordModel.isFacing
        // reflects the presenter's real camera before any later toggle reads it.
        bindClickListeners();
        reserved();
        recoverBeautyIfNeeded();
        syncFacingFromCamera();
        updateSpeedIcon(recordModel.isSpeedOn);
        setupFilterGesture(view);
    }

    private void bindClickListeners() {
        // Switches camera, hides any forced MV guide, then reports the click; a repeat tap that
        // CommonUtils.isFastClick(800) flags is dropped.
        rotateBtn.setOnClickListener(v -> {// 前后置切换
            if (CommonUtils.isFastClick(800)) return;
            MLog.info(TAG, "Switch Button Clicked");
            toggleCamera();
            dismissMvEntry();
            RecordStatistic.reportCameraSwitchClick();
        });

        settingBtn.setOnClickListener(v -> {// 设置按钮
            MLog.info(TAG, "Setting Button Clicked");
            if (CommonUtils.isFastClick(800)) return;
            dismissMvEntry();
            RecordSettingClickEvent event = new RecordSettingClickEvent();
            tv.athena.core.sly.Sly.Companion.postMessage(event);

            // The popup layout is inflated on every click, but it is only handed to the menu when
            // settingMenu is still null.
            View popupView = LayoutInflater.from(activity).inflate(R.layout.record_new_setting_menu, null);
            if (settingMenu == null) {
                settingMenu = new RecordNewSettingMenu(
                        popupView,
                        popupView.findViewById(R.id.setting_menu_bubble_view),
                        recordModel,
                        new SettingCallback(this));

                // Padding, arrow target and dismiss listener are set only once, when the menu is
                // first built.
                settingMenu.setPadding(55);
                settingMenu.showArrowTo(settingBtn, BubbleStyle.ArrowDirection.Up, 10);
                settingMenu.setOnDismissListener(new PopupDismissListener(this));
            }
            RecordStatistic.reportSettingButtonClick();
        });

        speedBtn.setOnClickListener(v -> {// 快慢速按钮
            if (CommonUtils.isFastClick(800)) return;
            MLog.info(TAG, "Speed Button Clicked");
            // Flips the shared speed flag, then shows or hides the speed bar to match and persists
            // the new state under pref_camera_speed_state.
            recordModel.isSpeedOn = !recordModel.isSpeedOn;
            updateSpeedIcon(recordModel.isSpeedOn);
            boolean speedEnable = recordModel.isSpeedOn;
            dismissMvEntry();
            // A missing or mistyped SpeedBarComponent is only logged; the flag and preference are
            // still updated.
            RecordComponent speedComponent = componentManager.getComponent("SpeedBarComponent");
            if(null != speedComponent && speedComponent instanceof SpeedBarComponent) {
                SpeedBarComponent speedBarComponent = (SpeedBarComponent)speedComponent;
                if (speedEnable) {
                    speedBarComponent.showSpeedBar();
                } else {
                    speedBarComponent.hideSpeedBar();
                }
            } else {
                KLog.error(TAG, "mSpeedBtn click error, get SpeedBarComponent -> return null", "");
            }

            CommonPref.instance().putBoolean("pref_camera_speed_state", speedEnable);
            RecordStatistic.reportSpeedButtonClick(speedEnable ? "1" : "0");
        });

        beautyBtn.setOnClickListener(v -> {// 美颜按钮
            MLog.info(TAG, "Beauty Button Clicked");
            if (CommonUtils.isFastClick(800)) return;
            dismissMvEntry();
            // Opens the beauty panel owned by RecordFilterComponent; if that component cannot be
            // found, the click only logs an error.
            RecordComponent recordFilterComponent = componentManager.getComponent("RecordFilterComponent");
            if(null != recordFilterComponent && recordFilterComponent instanceof RecordFilterComponent) {
                ((RecordFilterComponent)recordFilterComponent).showBeautyPanel();
            } else {
                KLog.error(TAG, "mBeautyBtn click error, get RecordFilterComponent -> return null", "");
            }
            RecordStatistic.reportBeautyButtonClick();
        });

        // Flash toggles with a toast and has no fast-click guard.
        flashBtn.setOnClickListener(v -> {
            setFlashOn(!recordModel.isFlashOn);
            RecordStatistic.reportTimesEvent0040();
        });

        // The flash button starts hidden when the saved preference says front camera, and that
        // preference defaults to true. Only a visible button triggers the 0039 report.
        boolean isFacing = CommonPref.instance().getBoolean("pref_camera_front_state", true);//默认使用前置摄像头
        flashBtn.setVisibility(isFacing ? View.INVISIBLE : View.VISIBLE);
        if (flashBtn.getVisibility() == View.VISIBLE) {
            RecordStatistic.reportTimesEvent0039();
        }
    }

    private void setupFilterGesture(View view) {
        VideoFilterLayout filterLayout = view.findViewById(R.id.video_filter_container);
        // Double-tapping the filter area does the same switch as the rotate button, without the
        // fast-click guard or statistic.
        final GestureDetector filterGesture = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                toggleCamera();
                dismissMvEntry();
                return super.onDoubleTap(e);
            }
        });
        filterLayout.setVideoFilterTouchGestureDetector(filterGesture);
    }

    private void dismissMvEntry() {
        // The instanceof check also handles a null lookup, so this is a no-op when the MV entry
        // component is absent.
        RecordComponent mvEntryComponent = componentManager.getComponent("NewMaterialMvEntryComponent");
        if (mvEntryComponent != null && mvEntryComponent instanceof NewMaterialMvEntryComponent) {
            ((NewMaterialMvEntryComponent) mvEntryComponent).hideGuideIfForced();
        }
    }

    final ProgressBarComponent getProgressBar() {
        // Looks the component up through recordModel's manager rather than this component's
        // componentManager.
        return (ProgressBarComponent) recordModel.recordComponentManager.getComponent("RecordProgressBar");
    }

    final ShadowComponent getShadowComponent() {
        return (ShadowComponent) componentManager.getComponent("ShadowComponent");
    }

    /* 前后摄开关 */
    public void toggleCamera() {

        // Without a presenter nothing changes, not even the model or the preference.
        if(recordPresenter == null) {
            return;
        }
        int camera = recordPresenter.getCurCamera();
        boolean isFacing = false;
        // Camera id 0 is treated as the back camera, so this branch switches to the front.
        // isFacing becomes 1, any lit torch is turned off without a toast, and the flash button is
        // hidden.
        if(camera == 0 /* back camera */) {
            recordModel.isFacing = 1;
            isFacing = true;

            if (recordModel.isFlashOn) {
                applyFlashMode(false, false);
            }

            if (null != flashBtn && flashBtn.getVisibility() != View.INVISIBLE) {
                flashBtn.setVisibility(View.INVISIBLE);
            }
        } else {
            // Switching to the back camera shows the flash button, reporting 0039 only when it was
            // not already visible.
            recordModel.isFacing = 0;
            isFacing = false;
            if (null != flashBtn && flashBtn.getVisibility() != View.VISIBLE) {
                flashBtn.setVisibility(View.VISIBLE);
                RecordStatistic.reportTimesEvent0039();
            }
        }

        // The preference is written before the presenter switches, so a restart reads the camera
        // being switched to.
        CommonPref.instance().putBoolean("pref_camera_front_state", isFacing);
        recordPresenter.switchCamera();
        // After the switch, an empty filter name resets the filter; otherwise the filter component
        // reapplies the current one on the new camera.
        if (TextUtils.isEmpty(recordModel.mFilterName)) {
            recordPresenter.resetFilter();
        } else {
            RecordFilterComponent filterComponent = (RecordFilterComponent) componentManager.getComponent("RecordFilterComponent");
            if (filterComponent != null) {
                filterComponent.reapplyFilter();
            }
        }
    }

    /* 关闭闪光灯*/
    public void turnOffFlashIfOn() {
        // Passes false for the toast flag, so lifecycle-driven shutoff is silent.
        if (recordModel.isFlashOn) {
            applyFlashMode(false, false);
        }
    }

    public void showTopBarButtons() {
        settingBtn.setVisibility(View.VISIBLE);
        rotateBtn.setVisibility(View.VISIBLE);
        speedBtn.setVisibility(View.VISIBLE);
        beautyBtn.setVisibility(View.VISIBLE);
        // Flash only reappears for camera id 0, which is the back camera in toggleCamera's terms.
        if (recordModel.isFacing == 0) { //是否是后置
            flashBtn.setVisibility(View.VISIBLE);
        }
    }

    public void hideTopBarButtons() {
        settingBtn.setVisibility(View.INVISIBLE);
        rotateBtn.setVisibility(View.INVISIBLE);
        speedBtn.setVisibility(View.INVISIBLE);
        beautyBtn.setVisibility(View.INVISIBLE);
        flashBtn.setVisibility(View.INVISIBLE);
    }

    private void recoverBeautyIfNeeded() {
        // Returns early when the model is null or already marked for recovery; in the recovery
        // case, onRestore applies the saved values instead.
        if (recordModel == null || recordModel.shouldRecoverBeauty) {
            return;
        }

        // With beauty disabled by config, the three stored intensities are zeroed on the model;
        // the presenter is not called.
        if (ConfigUtil.isBeautyDisabled()) {
            recordModel.mBeautyIntensity = 0;
            recordModel.mThinFace = 0;
            recordModel.mBigEye = 0;
        } else {
            enableBeautyAndThinFace();
        }
    }

    /**
     * Turns all three effects on when a presenter exists, then loads intensities from legacy
     * settings.
     */
    public void enableBeautyAndThinFace() {
        if (null != recordPresenter) {
            recordPresenter.setBeautyEffect(true);
            recordPresenter.setThinFaceEffect(true);
            recordPresenter.setBigEyeEffect(true);
        } else {
            KLog.error(TAG, "setBeautyAndThinFace, recordPresenter == null");
        }

        restoreBeautyParams();
    }

    private boolean restoreBeautyParams() {
        boolean isRestored = false;
        if(null == recordPresenter) {
            KLog.info(TAG, "recoveryBeautyParams, recordPresenter == null");
            return isRestored;
        }

        // Each legacy value is applied only when it lies in [0, 1]. For example, beauty 0.6, thin
        // face -1 and big eye 1.2 apply only beauty and return true. The method returns false when
        // none is applied or there is no presenter.
        LegacyRecordSettingsReader.LegacyRecordSettings legacyRecordSettings = LegacyRecordSettingsReader.INSTANCE.readLegacySettings();
        float beautyIntensity = legacyRecordSettings.getBeautyIntensity();
        float thinFaceIntensity = legacyRecordSettings.getThinFaceIntensity();
        float bigEyeIntensity = legacyRecordSettings.getBigEyeIntensity();
        if(beautyIntensity >= 0.0f && beautyIntensity <= 1.0f) {
            KLog.info(TAG, "recoveryBeautyParams, beautyIntensity:%f", beautyIntensity);
            recordPresenter.setBeautyIntensity(beautyIntensity);
            isRestored = true;
        }

        if(thinFaceIntensity >= 0.0f && thinFaceIntensity <= 1.0f) {
            KLog.info(TAG, "recoveryBeautyParams, thinFaceIntensity:%f", thinFaceIntensity);
            recordPresenter.setThinFaceIntensity(thinFaceIntensity);
            isRestored = true;
        }

        if(bigEyeIntensity >= 0.0f && bigEyeIntensity <= 1.0f) {
            KLog.info(TAG, "recoveryBeautyParams, bigEyeIntensity:%f", bigEyeIntensity);
            recordPresenter.setBigEyeIntensity(bigEyeIntensity);
            isRestored = true;
        }

        return isRestored;
    }

    private void disableBeautyAndThinFace() {
        // Despite the name, the effects are switched off only when beauty is disabled by config;
        // otherwise they are re-enabled with the legacy intensities.
        if (ConfigUtil.isBeautyDisabled()) {
            if(null != recordPresenter) {
                recordPresenter.setBeautyEffect(false);
                recordPresenter.setThinFaceEffect(false);
                recordPresenter.setBigEyeEffect(false);
            }

        } else {
            enableBeautyAndThinFace();
        }
    }

    public void concealTopBarButtons() {
        settingBtn.setVisibility(View.INVISIBLE);
        rotateBtn.setVisibility(View.INVISIBLE);
        speedBtn.setVisibility(View.INVISIBLE);
        beautyBtn.setVisibility(View.INVISIBLE);
        flashBtn.setVisibility(View.INVISIBLE);
    }

    public void setFlashOn(boolean isFlashOn) {
        // The user-facing path: same as applyFlashMode, but always with a toast.
        applyFlashMode(isFlashOn, true);
    }

    /* 设置闪光灯*/
    public void applyFlashMode(boolean isFlashOn, boolean showFlashOpenToast) {
        // With no presenter, neither the model flag nor the icon changes.
        if (recordPresenter != null) {
            recordModel.isFlashOn = isFlashOn;
            if (recordModel.isFlashOn) {
                recordPresenter.setFlashMode(CameraDataUtils.FlashMode.FlashTorch);
                if (showFlashOpenToast) {
                    ToastUtil.showToast(activity.getString(R.string.flashlight_trun_on));
                }
            } else {
                recordPresenter.setFlashMode(CameraDataUtils.FlashMode.FlashOff);
                if (showFlashOpenToast) {
                    ToastUtil.showToast(activity.getString(R.string.flashlight_trun_off));
                }
            }
            if (flashBtn != null) {
                // The icon is chosen from the requested state: turn_off is shown while the torch
                // is on and turn_on while it is off.
                flashBtn.setCompoundDrawablesWithIntrinsicBounds(0, isFlashOn ? R.drawable.film_flash_turn_off : R.drawable.film_flash_turn_on, 0, 0);
            }
        }
    }

    /**
     * Restores normal speed. The flag is set off and persisted, the icon updated, model and
     * presenter set to 1.0 speed and scale, and the speed bar given mode 2 and hidden.
     */
    private void resetSpeedState() {
        if (recordModel != null) {
            recordModel.isSpeedOn = false;
            //recording speed state
            CommonPref.instance().putBoolean("pref_camera_speed_state", false);
            updateSpeedIcon(false);
            recordModel.mSpeedMode = 2;
            // Unlike recordModel, recordPresenter is not null-checked here.
            recordPresenter.setRecordSpeed(1.0f);
            recordPresenter.setVideoScale(1f);
            recordModel.mSpeed = 1.0f;
            RecordComponent speedComponent = componentManager.getComponent("SpeedBarComponent");
            if(null != speedComponent && speedComponent instanceof SpeedBarComponent) {
                SpeedBarComponent speedBarComponent = (SpeedBarComponent) speedComponent;
                speedBarComponent.setSpeedMode(recordModel.mSpeedMode);
                speedBarComponent.hideSpeedBar();
            }
        }
    }

    public void updateSpeedIcon(boolean isSpeedOn) {
        // Bounds must be set explicitly, because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, uses the drawable's current bounds.
        Drawable speedDrawable = activity.getResources().getDrawable(
                isSpeedOn ? R.drawable.film_speed_activted : R.drawable.film_speed);
        speedDrawable.setBounds(0, 0, speedDrawable.getMinimumWidth(), speedDrawable.getMinimumHeight());
        speedBtn.setCompoundDrawables(null, speedDrawable, null, null);
    }


    private void setupShadowCapture() {
        if (recordModel != null) {
            // Sets countdown mode 0, enables shadow, and sets a 15000 ms limit on both the mode
            // and the effective maximum.
            recordModel.mCaptureReadyMode = 0;
            recordModel.isShadow = true;
            recordModel.mCaptureMaxTimeMode = 15000;
            recordModel.mCaptureMaxTime = 15000;
        }
    }


    public void resetRecordState() {
        // Order matters little here: speed, then beauty, then capture defaults, each touching
        // separate model fields.
        resetSpeedState();
        disableBeautyAndThinFace();
        setupShadowCapture();
    }

    public void setCaptureMaxTime(int nextMode) {

        // Mode 0 gives 15000 ms; any other value gives 60000. For example, nextMode 1 yields 60000
        // for both the mode and the effective maximum.
        if (nextMode == 0) {
            recordModel.mCaptureMaxTimeMode = 15000;
        } else {
            recordModel.mCaptureMaxTimeMode = 60000;
        }
        recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;
        // Progress points are refreshed only before any segment is recorded (mBreakPoints <= 0).
        if (recordModel.mBreakPoints <= 0) {
            ProgressBarComponent progressBarComponent = (ProgressBarComponent) componentManager.getComponent("RecordProgressBar");
            if (null != progressBarComponent) {
                progressBarComponent.updateProgressPoint();
            }
        }
    }

    public void setCaptureReadyMode(int mode) {
        // Persisted so the next session starts with the same countdown mode.
        recordModel.mCaptureReadyMode = mode;
        CommonPref.instance().putInt("pref_camera_first_time_countdown", mode);
    }

    public void updateMaxTimeWithMusic(int firstMusicDuration) {
        // The mode limit is used unless a music track is set, has positive duration and is shorter
        // than the limit.
        if (!TextUtils.isEmpty(recordModel.mMusicPath) && recordModel.mMusicDuration > 0) {
            if (recordModel.mMusicDuration < recordModel.mCaptureMaxTimeMode) {
                recordModel.mMusicStartTime = 0;
                recordModel.musicInfoStartTime = 0;
                // musicInfoDuration is in seconds; multiplying by 1000 converts it to the
                // millisecond scale of mCaptureMaxTime. Playback start is reset to zero.
                recordModel.mMusicDuration = recordModel.musicInfoDuration * 1000;
                // Example: a 10 s track under a 15000 ms mode gives a maximum of 10000 ms and a
                // toast showing "10".
                if (recordModel.musicInfoDuration * 1000 < recordModel.mCaptureMaxTimeMode) {
                    recordModel.mCaptureMaxTime = recordModel.musicInfoDuration * 1000;
                    ToastUtil.showToast(String.format(activity.getString(R.string.music_time_record), recordModel.mCaptureMaxTime / 1000 + ""));
                } else {
                    recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;
                }
            } else {
                recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;
            }

        } else {
            recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;
        }
        // The progress bar is refreshed in every branch so it always matches the new maximum.
        if (getProgressBar() != null) {
            getProgressBar().updateMaxTime();
        }
    }

    @Override
    public void onRestore() {
        // recordModel.isFacing holds a camera id, as in syncFacingFromCamera, so a mismatch with
        // the presenter's camera means the restored state needs a switch.
        if (recordModel.isFacing != recordPresenter.getCurCamera()) {
            toggleCamera();
        }
        // Intensities saved on the model are reapplied one by one, and each effect whose value is
        // zero or below is switched off instead.
        if (recordModel != null && recordModel.shouldRecoverBeauty) {
            KLog.info(TAG, "drft resume beatuty" + recordModel.mBeautyIntensity + " " + recordModel.mThinFace +
                    " " + recordModel.mBigEye);
            if (null != recordPresenter) {
                if (recordModel.mBeautyIntensity > 0) {
                    recordPresenter.setBeautyIntensity(recordModel.mBeautyIntensity);
                } else {
                    recordPresenter.setBeautyEffect(false);
                }
                if (recordModel.mThinFace > 0) {
                    recordPresenter.setThinFaceIntensity(recordModel.mThinFace);
                } else {
                    recordPresenter.setThinFaceEffect(false);
                }
                if (recordModel.mBigEye > 0) {
                    recordPresenter.setBigEyeIntensity(recordModel.mBigEye);
                } else {
                    recordPresenter.setBigEyeEffect(false);
                }
            }
        }
    }

    @Override
    public void onRecordStart() {
        super.onRecordStart();
        // While recording, a visible speed bar is hidden; onRecordStop shows it again under the
        // same condition.
        boolean speedEnable = recordModel.isSpeedOn;
        RecordComponent speedComponent = componentManager.getComponent("SpeedBarComponent");
        if(null != speedComponent && speedComponent instanceof SpeedBarComponent) {
            SpeedBarComponent speedBarComponent = (SpeedBarComponent)speedComponent;
            if (speedEnable) {
                speedBarComponent.hideSpeedBar();
            }
        } else {
            KLog.error(TAG, "mSpeedBtn click error, get SpeedBarComponent -> return null", "");
        }
    }

    @Override
    public void onRecordFinish() {
        super.onRecordFinish();
        // The torch is turned off silently once recording finishes.
        turnOffFlashIfOn();
    }

    @Override
    public void onRecordStop() {
        super.onRecordStop();
        // Only brings the speed bar back if speed mode was on when recording stopped.
        boolean speedEnable = recordModel.isSpeedOn;
        RecordComponent speedComponent = componentManager.getComponent("SpeedBarComponent");
        if(null != speedComponent && speedComponent instanceof SpeedBarComponent) {
            SpeedBarComponent speedBarComponent = (SpeedBarComponent)speedComponent;
            if(speedEnable) {
                speedBarComponent.showSpeedBar();
            }
        } else {
            KLog.error(TAG, "mSpeedBtn click error, get SpeedBarComponent -> return null", "");
        }
    }

    @Override
    public void onResetCaptureUI() {
        rotateBtn.setVisibility(View.VISIBLE);
        settingBtn.setVisibility(View.VISIBLE);
        speedBtn.setVisibility(View.VISIBLE);
        beautyBtn.setVisibility(View.VISIBLE);
        // Same visibility rule as showTopBarButtons: flash shows only for camera id 0.
        if (recordModel.isFacing == 0) { //是否是后置
            flashBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Pending callbacks for hideTask are removed before the menu is torn down and the base
        // class cleans up.
        activity.getHandler().removeCallbacks(hideTask);
        if (settingMenu != null) {
            settingMenu.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen turns the torch off so it does not stay lit in the background.
        turnOffFlashIfOn();
    }

    @Override
    public void showRecordHomeFragment() {
        // Returning to the record home resets the countdown to mode 0 and persists it.
        setCaptureReadyMode(0);
    }

    @Override
    public String getComponentName() {
        return TAG;
    }

    private void syncFacingFromCamera() {
        // Copies the presenter's camera id straight into the model; this assumes recordPresenter
        // is set when initView runs.
        int curCamera = recordPresenter.getCurCamera();
        recordModel.isFacing = curCamera;
    }

    private void reserved() {

    }
}
