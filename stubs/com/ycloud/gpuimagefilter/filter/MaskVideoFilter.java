// Stand-in for the YY video SDK (not served): the mask-video effect's callback.
package com.ycloud.gpuimagefilter.filter;

public class MaskVideoFilter {
    public interface MaskVideoEventCallBack {
        void onPrepared();
    }
}
