package com.bi.minivideo.main.camera.record.lua.capture;

import java.util.List;

/**
 * The capture events exchanged with a game's Lua as JSON: the Lua sends the ones that steer the
 * record page (each carries its code in {@link #event}), the page sends {@link OnSpeedChangeEvent}.
 * For the int switches 1 means on, -1 keeps the current state and anything else means off.
 */
public class LuaCaptureEvent {

    public static final int EVENT_START_RECORD = 1001;
    public static final int EVENT_PAUSE_RECORD = 1002;
    public static final int EVENT_CAMERA = 1003;
    public static final int EVENT_SPEED_BAR = 1004;
    public static final int EVENT_FILTER = 1005;
    public static final int EVENT_TOUCH = 1006;
    public static final int EVENT_FOCUS = 1007;
    public static final int EVENT_CAPTURE_BTN = 1008;
    public static final int EVENT_PREVIEW_BTN = 1009;
    public static final int EVENT_MUSIC_BTN = 1010;
    public static final int EVENT_COUNT_DOWN = 1011;
    public static final int EVENT_CAPTURE_MAX_TIME = 1012;
    public static final int EVENT_FLASH_LIGHT = 1013;
    /** Sent to the Lua when the user picks another speed. */
    public static final int EVENT_SPEED_CHANGE = 1999;

    public int event;

    public static class StartRecordEvent extends LuaCaptureEvent {
    }

    public static class PauseRecordEvent extends LuaCaptureEvent {
    }

    /** Switches the camera when the current facing equals position. */
    public static class CameraEvent extends LuaCaptureEvent {
        public int position;
    }

    public static class SpeedBarEvent extends LuaCaptureEvent {
        public int visible;
        /** -99 keeps the speed. */
        public int setIndex;
        public List<Integer> disableIndex;
    }

    public static class FilterEvent extends LuaCaptureEvent {
        public int enable;
        /** below 0 keeps the filter. */
        public int setIndex;
    }

    public static class TouchEvent extends LuaCaptureEvent {
        public int enable;
    }

    public static class FocusEvent extends LuaCaptureEvent {
        public int enable;
    }

    public static class CaptureBtnEvent extends LuaCaptureEvent {
        public int clickable;
        /** Shown when the user taps the disabled button. */
        public String hint;
    }

    public static class PreviewBtnEvent extends LuaCaptureEvent {
        public int enable;
    }

    public static class MusicBtnEvent extends LuaCaptureEvent {
        public int enable;
    }

    public static class CountDownEvent extends LuaCaptureEvent {
        public int setIndex;
    }

    public static class CaptureMaxTimeEvent extends LuaCaptureEvent {
        public int enable;
        public int setIndex;
    }

    public static class FlashLightEvent extends LuaCaptureEvent {
        public int open;
    }

    public static class OnSpeedChangeEvent extends LuaCaptureEvent {
        public int setIndex;
    }
}
