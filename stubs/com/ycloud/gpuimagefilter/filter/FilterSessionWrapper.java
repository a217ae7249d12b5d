// Stand-in for the YY video SDK (not served): the filters of the recorder's preview; nothing is rendered, the settings are kept.
package com.ycloud.gpuimagefilter.filter;

import com.ycloud.gpuimagefilter.utils.QueryRequireSkillListener;

public class FilterSessionWrapper extends VideoFilterWrapper {
    private float intensity;
    private String filterPath;
    private boolean enabled = true;

    public void flush() {
    }

    /** No effect needs a device skill here, so the listener hears 0. */
    public void queryRequiredSkill(int filterId, QueryRequireSkillListener listener) {
        if (listener != null) {
            listener.requireSkillCallback(0);
        }
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setGameJson(int filterId, String json) {
        java.util.Map<String, Object> param = new java.util.HashMap<>();
        param.put("gameJson", json);
        updateFilterParams(filterId, param);
    }

    public void setFilterPath(String filterPath) {
        this.filterPath = filterPath;
    }

    /** The mask video has nothing to load here: the callback hears it is prepared, on the main thread. */
    public void setMaskVideoEventCallBack(int filterId, MaskVideoFilter.MaskVideoEventCallBack callBack) {
        if (callBack != null) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(callBack::onPrepared);
        }
    }

    public void setVoiceChangeMode(int mode) {
    }

    public void seekTo(long timeMs) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
