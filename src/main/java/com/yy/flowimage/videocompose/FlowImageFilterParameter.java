/*
 * Carries FlowImageFilter's render callback through the filter parameter system: updateWithConf
 * takes it from the private config under "render_callback" when the entry's key equals
 * render_callback, and assign copies it from another parameter object.
 */
package com.yy.flowimage.videocompose;

import com.ycloud.gpuimagefilter.param.BaseFilterParameter;

import java.util.Map;

public class FlowImageFilterParameter extends BaseFilterParameter {

    private OnCustomFilterRenderCallback renderCallback;

    public OnCustomFilterRenderCallback getRenderCallback() {
        return renderCallback;
    }
    @Override
    public void assign(BaseFilterParameter obj) {
        super.assign(obj);
        FlowImageFilterParameter param = (FlowImageFilterParameter) obj;
        this.renderCallback = param.renderCallback;
    }

    @Override
    public void updateWithConf(Map.Entry<Integer, Object> conf) {
        super.updateWithConf(conf);
        // getKey() returns an Integer that is unboxed before comparison, so a key of 8 matches.
        if (conf.getKey() == render_callback) {
            Object callbackObject = mPrivateConf.get("render_callback");
            // A null value or an object of another type leaves the current callback unchanged.
            if (callbackObject instanceof OnCustomFilterRenderCallback) {
                this.renderCallback = (OnCustomFilterRenderCallback) callbackObject;
            }
        }
    }

    public final static int render_callback = 8;
}
