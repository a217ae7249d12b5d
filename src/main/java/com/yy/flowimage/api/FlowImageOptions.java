package com.yy.flowimage.api;

import com.yy.flowimage.videocompose.VideoParam;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What the flow image editor is started with. It travels in the intent as a Serializable extra.
 */
public class FlowImageOptions implements Serializable {

    private String inputImagePath;
    private String outputVideoPath;
    private int requestCode;
    private Class<? extends FlowImageFactory> factory;
    private String nextBtnText;
    private HashMap<String, String> extras;
    /**
     * The builder does not set it, so it stays null and the composer keeps its own defaults.
     */
    private VideoParam videoParam;

    private FlowImageOptions() {
    }

    public String getInputImagePath() {
        return inputImagePath;
    }

    public String getOutputVideoPath() {
        return outputVideoPath;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public Class<? extends FlowImageFactory> getFactory() {
        return factory;
    }

    public String getNextBtnText() {
        return nextBtnText;
    }

    /**
     * Extra information for statistics, as given to setExtraInfo; null when none was given.
     */
    public HashMap<String, String> getExtras() {
        return extras;
    }

    public VideoParam getVideoParam() {
        return videoParam;
    }

    public static class Builder {
        private final FlowImageOptions options = new FlowImageOptions();

        public Builder setInputImagePath(String path) {
            options.inputImagePath = path;
            return this;
        }

        public Builder setOutputVideoPath(String path) {
            options.outputVideoPath = path;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            options.requestCode = requestCode;
            return this;
        }

        /**
         * The editor creates the factory with its no-argument constructor.
         */
        public Builder setFactory(Class<? extends FlowImageFactory> factory) {
            options.factory = factory;
            return this;
        }

        public Builder setNextBtnText(String text) {
            options.nextBtnText = text;
            return this;
        }

        public Builder setExtraInfo(Map<String, String> extraInfo) {
            options.extras = extraInfo == null ? null : new HashMap<>(extraInfo);
            return this;
        }

        public FlowImageOptions build() {
            return options;
        }
    }
}
