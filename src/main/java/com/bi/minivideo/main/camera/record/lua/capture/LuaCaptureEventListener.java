/*
 * Plugs into LuaCallBackManager as a LuaEventListener and reads each event string twice. First it
 * parses a JSONObject only to get the code. Then EventJsonUtil parses the string into the event
 * class chosen by that code, and the matching hook receives the result. Malformed input is dropped
 * quietly, while an exception during the typed parse or inside a hook is caught and logged. The
 * effectId and type arguments play no part in the routing.
 */
package com.bi.minivideo.main.camera.record.lua.capture;

import com.bi.minivideo.json.EventJsonUtil;
import com.bi.minivideo.main.camera.record.lua.LuaCallBackManager;
import com.yy.mobile.util.log.MLog;

import org.json.JSONObject;

/**
 * Reads the capture events out of the Lua's JSON (by their "event" code) and hands each to its
 * hook; events of other kinds are ignored. The hooks do nothing unless overridden.
 */
public abstract class LuaCaptureEventListener implements LuaCallBackManager.LuaEventListener {

    private static final String TAG = "LuaCaptureEventListener";

    @Override
    public void onEvent(int effectId, int type, String data) {
        // Null or empty data is skipped before any parsing, so no hook runs for it.
        if (data == null || data.isEmpty()) {
            return;
        }
        int code;
        try {
            // A missing "event" field, or one that can't be read as a number, gives -1, which
            // matches no case in dispatch. Text that is not a JSON object throws and is dropped
            // without a log.
            code = new JSONObject(data).optInt("event", -1);
        } catch (Exception e) {
            return;
        }
        try {
            // Exceptions from the typed parse or from a subclass hook are caught and logged with
            // the raw data, so they do not propagate to the callback's caller.
            dispatch(code, data);
        } catch (Exception e) {
            MLog.error(TAG, "bad capture event " + data, e);
        }
    }

    /**
     * Maps each known code to its class and hook. For example, {"event":1003,"position":1} becomes
     * a CameraEvent with position 1 and is passed to onCamera. Code 1999 (EVENT_SPEED_CHANGE) has
     * no case, so it is ignored like any unknown code.
     */
    private void dispatch(int code, String data) {
        switch (code) {
            case LuaCaptureEvent.EVENT_START_RECORD:
                onStartRecord(EventJsonUtil.fromJson(data, LuaCaptureEvent.StartRecordEvent.class));
                break;
            case LuaCaptureEvent.EVENT_PAUSE_RECORD:
                onPauseRecord(EventJsonUtil.fromJson(data, LuaCaptureEvent.PauseRecordEvent.class));
                break;
            case LuaCaptureEvent.EVENT_CAMERA:
                onCamera(EventJsonUtil.fromJson(data, LuaCaptureEvent.CameraEvent.class));
                break;
            case LuaCaptureEvent.EVENT_SPEED_BAR:
                onSpeedBar(EventJsonUtil.fromJson(data, LuaCaptureEvent.SpeedBarEvent.class));
                break;
            case LuaCaptureEvent.EVENT_FILTER:
                onFilter(EventJsonUtil.fromJson(data, LuaCaptureEvent.FilterEvent.class));
                break;
            case LuaCaptureEvent.EVENT_TOUCH:
                onTouchAble(EventJsonUtil.fromJson(data, LuaCaptureEvent.TouchEvent.class));
                break;
            case LuaCaptureEvent.EVENT_FOCUS:
                onFocusAble(EventJsonUtil.fromJson(data, LuaCaptureEvent.FocusEvent.class));
                break;
            case LuaCaptureEvent.EVENT_CAPTURE_BTN:
                onCaptureBtn(EventJsonUtil.fromJson(data, LuaCaptureEvent.CaptureBtnEvent.class));
                break;
            case LuaCaptureEvent.EVENT_PREVIEW_BTN:
                onPreviewBtnAble(EventJsonUtil.fromJson(data, LuaCaptureEvent.PreviewBtnEvent.class));
                break;
            case LuaCaptureEvent.EVENT_MUSIC_BTN:
                onMusicBtnAble(EventJsonUtil.fromJson(data, LuaCaptureEvent.MusicBtnEvent.class));
                break;
            case LuaCaptureEvent.EVENT_COUNT_DOWN:
                onCountDown(EventJsonUtil.fromJson(data, LuaCaptureEvent.CountDownEvent.class));
                break;
            case LuaCaptureEvent.EVENT_CAPTURE_MAX_TIME:
                onCaptureMaxTime(EventJsonUtil.fromJson(data, LuaCaptureEvent.CaptureMaxTimeEvent.class));
                break;
            case LuaCaptureEvent.EVENT_FLASH_LIGHT:
                onFlashLight(EventJsonUtil.fromJson(data, LuaCaptureEvent.FlashLightEvent.class));
                break;
            default:
                break;
        }
    }

    protected void onStartRecord(LuaCaptureEvent.StartRecordEvent event) {
    }

    protected void onPauseRecord(LuaCaptureEvent.PauseRecordEvent event) {
    }

    protected void onCamera(LuaCaptureEvent.CameraEvent event) {
    }

    protected void onSpeedBar(LuaCaptureEvent.SpeedBarEvent event) {
    }

    protected void onFilter(LuaCaptureEvent.FilterEvent event) {
    }

    protected void onTouchAble(LuaCaptureEvent.TouchEvent event) {
    }

    protected void onFocusAble(LuaCaptureEvent.FocusEvent event) {
    }

    protected void onCaptureBtn(LuaCaptureEvent.CaptureBtnEvent event) {
    }

    protected void onPreviewBtnAble(LuaCaptureEvent.PreviewBtnEvent event) {
    }

    protected void onMusicBtnAble(LuaCaptureEvent.MusicBtnEvent event) {
    }

    protected void onCountDown(LuaCaptureEvent.CountDownEvent event) {
    }

    protected void onCaptureMaxTime(LuaCaptureEvent.CaptureMaxTimeEvent event) {
    }

    protected void onFlashLight(LuaCaptureEvent.FlashLightEvent event) {
    }
}
