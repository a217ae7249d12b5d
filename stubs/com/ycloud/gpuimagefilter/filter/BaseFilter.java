// Stand-in for the YY video SDK (not served): the base of a GL filter; there is no GL here, so its frame buffer and texture have id 0 and samples go downstream to nothing.
package com.ycloud.gpuimagefilter.filter;

import android.content.Context;

import com.ycloud.gpuimagefilter.utils.FilterInfo;
import com.ycloud.ymrmodel.YYMediaSample;

public class BaseFilter {
    /** A frame buffer with its output texture. */
    public static class FrameBuffer {
        public void bind() {
        }

        public void unbind() {
        }

        public int getFrameBufferId() {
            return 0;
        }

        public int getTextureId() {
            return 0;
        }
    }

    /** The input texture. */
    public static class Texture {
        public int getTextureId() {
            return 0;
        }
    }

    protected FrameBuffer[] mFrameBuffers = {new FrameBuffer()};
    protected Texture mTexture = new Texture();
    protected FilterInfo mFilterInfo = new FilterInfo(-1, -1);
    protected int mOutputWidth;
    protected int mOutputHeight;
    protected boolean mFlipY;

    public void init(Context context, int outputWidth, int outputHeight, boolean isExtTexture, int ofContext) {
        mOutputWidth = outputWidth;
        mOutputHeight = outputHeight;
    }

    public void deInit() {
    }

    public void destroy() {
    }

    public void setFlipY(boolean flipY) {
        mFlipY = flipY;
    }

    public boolean processMediaSample(YYMediaSample sample, Object upstream) {
        deliverToDownStream(sample);
        return true;
    }

    public void deliverToDownStream(YYMediaSample sample) {
    }

    /** Called when mFilterInfo's settings changed. */
    protected void updateParams() {
    }

    public String getFilterName() {
        return "BaseFilter";
    }
}
