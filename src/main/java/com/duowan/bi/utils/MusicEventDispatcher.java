package com.duowan.bi.utils;

/**
 * The screen size, under the name one screen calls.
 */
public class MusicEventDispatcher {

    public static int getScreenWidth() {
        return ScreenUtil.getScreenWidth();
    }

    public static int getScreenHeight() {
        return ScreenUtil.getScreenHeight();
    }
}
