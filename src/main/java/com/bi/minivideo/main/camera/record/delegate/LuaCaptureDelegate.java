/*
 * Applies capture-screen settings that arrive as Lua capture events to the recording model and UI
 * components, and sends speed changes back as JSON. The constructor registers eventListener with
 * the LuaCallBackManager. Each callback stores the event values in RecordModel or in this object's
 * fields and, for UI work, posts a runnable to a main-looper handler. Those runnables read the
 * stored values when they run, look up components by simple class name in
 * recordModel.recordComponentManager, and push the settings into them. release removes any
 * runnable still queued.
 */
package com.bi.minivideo.main.camera.record.delegate;

import android.os.Handler;
import android.os.Looper;

import com.bi.minivideo.main.camera.record.component.filter.RecordFilterComponent;
import com.bi.minivideo.main.camera.record.component.preview.RecordPreviewComponent;
import com.bi.minivideo.main.camera.record.component.speedbar.SpeedBarComponent;
import com.bi.minivideo.main.camera.record.component.topbar.TopBarComponent;
import com.bi.minivideo.main.camera.record.event.PauseRecordMessage;
import com.bi.minivideo.main.camera.record.event.StartRecordMessage;
import com.bi.minivideo.main.camera.record.game.compoent.MusicEntryComponent;
import com.bi.minivideo.main.camera.record.lua.LuaCallBackManager;
import com.bi.minivideo.main.camera.record.lua.capture.LuaCaptureEvent;
import com.bi.minivideo.main.camera.record.lua.capture.LuaCaptureEventListener;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.camera.record.presenter.RecordPresenter;
import com.bi.minivideo.main.camera.record.setting.RecordNewSettingMenu;
import com.bi.minivideo.json.EventJsonUtil;
import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;

public class LuaCaptureDelegate {

    private RecordModel recordModel;
    private RecordPresenter presenter;
    private LuaCallBackManager callBackManager;
    private LuaCaptureListener listener;

    //当前速度条速度设置
    public int speedSetIndex;
    /**
     * Replaced as a whole by onSpeedBar rather than changed in place, and volatile so the
     * main-thread speedBarRunnable reads the latest list reference.
     */
    public volatile ArrayList<Integer> disableIndexList = new ArrayList<>();

    //当前滤镜设置
    public int filterSetIndex;
    /**
     * 1 enables, -1 leaves the filter switch unchanged, and any other value disables it; applied
     * by filterRunnable.
     */
    public int filterEnable;

    /**
     * Value passed to setCaptureReadyMode, derived in onCountDown: set index 0 gives 6, index 1
     * gives 3, and any other index gives 0.
     */
    private int countDownSetting;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set index from the last capture max time event whose enable was not -1; read when
     * maxTimeRunnable runs.
     */
    private int maxTimeSetIndex = 0;
    private Runnable maxTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (getTopBarComponent() != null) {
                //设置最大时长
                getTopBarComponent().setCaptureMaxTime(maxTimeSetIndex);
            }
        }
    };


    private Runnable speedBarRunnable = () -> {
        // The component is looked up on each run, so if SpeedBarComponent is not registered yet
        // nothing is applied, and the stored fields keep the event's values.
        if (recordModel.recordComponentManager.getComponent(SpeedBarComponent.class.getSimpleName()) == null) {
            MLog.error("LuaCaptureDelegate", "SpeedBarComponent is null");
            return;
        }

        SpeedBarComponent speedBarComponent = (SpeedBarComponent) recordModel.recordComponentManager.getComponent(SpeedBarComponent.class.getSimpleName());
        if (recordModel.isSpeedOn) {
            speedBarComponent.showSpeedBar();
        } else {
            speedBarComponent.hideSpeedBar();
        }

        speedBarComponent.setSpeedOptions(disableIndexList);

        // -99 leaves the current speed mode; any other index is shifted by two before use, so set
        // index 0 selects mode 2 and 1 selects mode 3.
        int speedMode = speedSetIndex;
        if (speedMode != -99) {
            speedMode += 2;
            speedBarComponent.setSpeedMode(speedMode);
        }
        TopBarComponent component = (TopBarComponent) recordModel.recordComponentManager.getComponent(TopBarComponent.class.getSimpleName());
        component.updateSpeedIcon(recordModel.isSpeedOn);

    };

    private Runnable countDownRunnable = () -> {
                if (getTopBarComponent() != null) {
                    getTopBarComponent().setCaptureReadyMode(countDownSetting);
                }
            }
    ;

    private Runnable facingRunnable = () -> {
                if (getTopBarComponent() != null) {
                    getTopBarComponent().toggleCamera();
                }
            }
    ;

    private Runnable musicBtnRunnable = () -> {
        // restoreMusicEntry or resetEntryView is chosen from recordModel.musicBtnEnable as it
        // stands when the runnable runs, not when it was posted.
        MusicEntryComponent musicEntryComponent = (MusicEntryComponent) recordModel.recordComponentManager.getComponent(MusicEntryComponent.class.getSimpleName());
        if (musicEntryComponent != null) {
            if (recordModel.musicBtnEnable) {
                musicEntryComponent.restoreMusicEntry();
            } else {
                musicEntryComponent.resetEntryView();
            }
        }
    };

    private Runnable previewBtnRunnable = () -> {
                RecordPreviewComponent recordPreviewComponent = (RecordPreviewComponent) recordModel.recordComponentManager.getComponent(RecordPreviewComponent.class.getSimpleName());
                if (recordPreviewComponent != null) {
                    recordPreviewComponent.setPreviewBtnEnable(recordModel.previewBtnEnable);
                }
            }
    ;

    private Runnable filterRunnable = () -> {
                RecordFilterComponent filterComponent = (RecordFilterComponent) recordModel.recordComponentManager.getComponent(RecordFilterComponent.class.getSimpleName());
                if (filterComponent != null) {
                    // A negative set index leaves the selected filter alone.
                    if (filterSetIndex >= 0)
                        filterComponent.selectFilter(filterSetIndex);
                    if (filterEnable != -1)
                        filterComponent.setFilterEnable(filterEnable == 1, () -> {
                            //什么都不做
                        });
                }
            }
    ;

    public LuaCaptureDelegate(RecordModel recordModel, RecordPresenter presenter, LuaCallBackManager callBackManager) {
        this.recordModel = recordModel;
        this.presenter = presenter;
        this.callBackManager = callBackManager;
        // eventListener is declared below the constructor, but as an instance initializer it is
        // already set when this line runs.
        this.callBackManager.addListener(eventListener);
    }

    private LuaCaptureEventListener eventListener = new LuaCaptureEventListener() {
        @Override
        protected void onStartRecord(LuaCaptureEvent.StartRecordEvent event) {
            tv.athena.core.sly.Sly.Companion.postMessage(new StartRecordMessage());
        }

        @Override
        protected void onPauseRecord(LuaCaptureEvent.PauseRecordEvent event) {
            tv.athena.core.sly.Sly.Companion.postMessage(new PauseRecordMessage());
        }

        @Override
        protected void onCamera(LuaCaptureEvent.CameraEvent event) {
            // The camera is toggled only when the current facing value equals the event's
            // position.
            if (recordModel.isFacing == event.position) {
                handler.post(facingRunnable);
            }
        }

        @Override
        protected void onSpeedBar(LuaCaptureEvent.SpeedBarEvent event) {
            // -1 keeps the current speed bar visibility; 1 turns it on and any other value turns
            // it off.
            if (event.visible != -1)
                recordModel.isSpeedOn = event.visible == 1;

            speedSetIndex = event.setIndex;
            // Built as a new list so that a null disableIndex leaves the list empty instead of keeping
            // the old entries.
            ArrayList<Integer> newDisableIndexList = new ArrayList<>();
            if (event.disableIndex != null)
            newDisableIndexList.addAll(event.disableIndex);
            disableIndexList = newDisableIndexList;

            // Posting moves the component update onto the main thread; the runnable reads the
            // fields when it runs, so after two quick events both runs apply the latest values.
            handler.post(speedBarRunnable);
        }

        @Override
        public void onFilter(LuaCaptureEvent.FilterEvent event) {
            filterEnable = event.enable;
            filterSetIndex = event.setIndex;

            handler.post(filterRunnable);
        }

        @Override
        protected void onTouchAble(LuaCaptureEvent.TouchEvent event) {
            // Only 1 enables touch; any other value, including -1, disables it.
            recordModel.touchEnable = event.enable == 1;
        }

        @Override
        protected void onFocusAble(LuaCaptureEvent.FocusEvent event) {
            recordModel.focusEnable = event.enable == 1;
        }

        @Override
        protected void onCaptureBtn(LuaCaptureEvent.CaptureBtnEvent event) {
            recordModel.captureBtnEnable = event.clickable == 1;
            recordModel.captureBtnEnableHint = event.hint;
        }

        @Override
        protected void onPreviewBtnAble(LuaCaptureEvent.PreviewBtnEvent event) {
            recordModel.previewBtnEnable = event.enable == 1;
            handler.post(previewBtnRunnable);
        }
        @Override
        protected void onMusicBtnAble(LuaCaptureEvent.MusicBtnEvent event) {
            // The listener is notified before musicBtnEnable changes, so a synchronous read of the
            // model still sees the previous value.
            if (listener != null) {
                listener.onMusicBtnAble();
            }
            recordModel.musicBtnEnable = event.enable == 1;
            handler.post(musicBtnRunnable);
        }

        @Override
        protected void onCountDown(LuaCaptureEvent.CountDownEvent event) {
            if (event.setIndex == 0)
                countDownSetting = 6;

            else if(event.setIndex == 1)
                countDownSetting = 3;

            else
                countDownSetting = 0;

            handler.post(countDownRunnable);
        }


        @Override
        protected void onCaptureMaxTime(LuaCaptureEvent.CaptureMaxTimeEvent event) {
            // -1 changes nothing. Otherwise the enable flag and set index are stored and applied
            // on the main thread. The static luaCaptureMaxTimeEnabled flag is only ever set to
            // true here and never cleared.
            if (event.enable != -1)
            recordModel.captureMaxTimeEnable = event.enable == 1;

            if (event.enable != -1) {
                maxTimeSetIndex = event.setIndex;
                handler.post(maxTimeRunnable);
            }

            if (event.enable == 1)
                RecordNewSettingMenu.luaCaptureMaxTimeEnabled = true;
        }

        @Override
        protected void onFlashLight(LuaCaptureEvent.FlashLightEvent event) {
            // Flash requests are ignored while isFacing is 1.
            if (recordModel.isFacing == 1) {
                return;
            }
            //同步状态
            if (event.open != (recordModel.isFlashOn ? 1 : 0)) {
                // The requested state is compared with isFlashOn mapped to 1 or 0, so setFlashOn
                // runs only on a change; unlike the other events it is called directly rather than
                // posted to the handler.
                if (getTopBarComponent() != null)
                    getTopBarComponent().setFlashOn(event.open == 1);
            }
        }

    };

    private TopBarComponent getTopBarComponent() {
        return (TopBarComponent) recordModel.recordComponentManager.getComponent(TopBarComponent.class.getSimpleName());
    }


    public void release() {
        // Without this, queued runnables would still run after release and reach into the
        // components; it stops only posts not yet started.
        if (handler != null) {
            handler.removeCallbacks(speedBarRunnable);
            handler.removeCallbacks(countDownRunnable);
            handler.removeCallbacks(facingRunnable);
            handler.removeCallbacks(musicBtnRunnable);
            handler.removeCallbacks(previewBtnRunnable);
            handler.removeCallbacks(filterRunnable);
            handler.removeCallbacks(maxTimeRunnable);
        }
    }

    public void setListener(LuaCaptureListener listener) {
        this.listener = listener;
    }

    public interface LuaCaptureListener {
        void onMusicBtnAble();
    }

    //发送Capture事件
    public void sendSpeedChange(int effectId, int setIndex) {
        // Nothing is sent for effect ids of 0 or below. The event code 1999 and the set index are
        // serialized with EventJsonUtil and handed to presenter.setGameJson for that effect.
        if (effectId > 0) {
            LuaCaptureEvent.OnSpeedChangeEvent changeEvent = new LuaCaptureEvent.OnSpeedChangeEvent();
            changeEvent.event = 1999;
            changeEvent.setIndex = setIndex;
            presenter.setGameJson(effectId, EventJsonUtil.toJson(changeEvent));
        }
    }

}
