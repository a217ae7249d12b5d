/*
 * Defines the callback interface for config-parse results (success paths, error, count limit,
 * duration) and a single instance created once, on first access to the holder class.
 */
package com.bi.minivideo.main.camera.edit;

/**
 * 解析配置文件
 */
public class UiConfigParseManager {

    public interface OnParseResultListener {
        void onParseSuccess(String localThemePath, String localMusicPath, String localCutMusicPath);

        void onParseError(Exception e);

        void onParseLimitCount(int limitCount);

        void onParseDuration(float duration);
    }

    private UiConfigParseManager() {
    }

    private final static class InstanceHolder {
        private final static UiConfigParseManager sParseManager = new UiConfigParseManager();
    }

}
