/*
 * Lets an external render callback draw each video frame inside this GPU filter stage.
 * updateParams takes the callback from the filter's parameter entries. processMediaSample binds
 * the first framebuffer, asks the callback to draw the incoming texture into it, and then passes
 * the sample downstream carrying whichever texture the callback's return value selects. The
 * callback receives onFilterDestroy when the filter is destroyed or when a different callback
 * replaces it.
 */
package com.yy.flowimage.videocompose;

import android.content.Context;
import android.util.Log;

import com.ycloud.gpuimagefilter.filter.BaseFilter;
import com.ycloud.gpuimagefilter.param.BaseFilterParameter;
import com.ycloud.ymrmodel.YYMediaSample;

import java.util.Map;

public class FlowImageFilter extends BaseFilter {
    /**
     * Set only in updateParams and may be null, in which case frames pass through with their
     * texture untouched.
     */
    private OnCustomFilterRenderCallback renderCallback;

    @Override
    public void deInit() {
        super.deInit();
        Log.d(TAG, "deInit() called");
    }

    @Override
    public void destroy() {
        super.destroy();
        Log.d(TAG, "destroy() called");
        if (renderCallback != null) {
            renderCallback.onFilterDestroy();
        }
    }

    @Override
    public void init(Context context, int outputWidth, int outputHeight, boolean isExtTexture, int oFContext) {
        super.init(context, outputWidth, outputHeight, isExtTexture, oFContext);
        Log.d(TAG, "init() called with: context = [" + context + "], outputWidth = [" + outputWidth + "],"
                + " outputHeight = [" + outputHeight + "], isExtTexture = [" + isExtTexture + "], oFContext = ["  + oFContext +"]");
        setFlipY(true);
    }

    @Override
    public boolean processMediaSample(YYMediaSample yyMediaSample, Object o) {
        // Without a callback the sample is forwarded as it arrived; with one, its texture and
        // framebuffer IDs are rewritten before delivery.
        if (renderCallback != null) {
            mFrameBuffers[0].bind();
            // The callback gets the input texture, the sample size, the bound framebuffer ID and
            // the timestamp; returning true means it drew into that framebuffer, so the
            // framebuffer's texture becomes the output, otherwise the input texture is forwarded.
            if (renderCallback.onFilterDrawFrame(
                    mTexture.getTextureId(),
                    yyMediaSample.mWidth,
                    yyMediaSample.mHeight,
                    mFrameBuffers[0].getFrameBufferId(),
                    yyMediaSample.mTimestampMs)) {
                yyMediaSample.mTextureId = mFrameBuffers[0].getTextureId();
            } else {
                yyMediaSample.mTextureId = mTexture.getTextureId();
            }
            // The framebuffer ID is set in both branches, even when the callback declined to draw.
            yyMediaSample.mFrameBufferId = mFrameBuffers[0].getFrameBufferId();
            mFrameBuffers[0].unbind();
        }
        deliverToDownStream(yyMediaSample);
        return true;
    }

    @Override
    protected void updateParams() {
        // Every entry is cast to FlowImageFilterParameter, so the map may hold only that type;
        // with several entries the last one's callback wins. A different callback, including null,
        // replacing the current one triggers onFilterDestroy on the old one first, while the same
        // instance is kept without a destroy call.
        for (Map.Entry<Integer, BaseFilterParameter> entry : mFilterInfo.mParameters.entrySet()){
            FlowImageFilterParameter parameter = (FlowImageFilterParameter) entry.getValue();
           OnCustomFilterRenderCallback callback = parameter.getRenderCallback();
           if (renderCallback != null && renderCallback != callback) {
               renderCallback.onFilterDestroy();
           }
           this.renderCallback = callback;
           Log.i("FlowImageFilter", "updateParams: callbass is " +
                   (this.renderCallback == null ? "null" : "not null"));
        }
    }

    @Override
    public String getFilterName() {
        return "FlowImageFilter";
    }

    private final static String TAG = "FlowImageFilter";
}
