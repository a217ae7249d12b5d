/*
 * Receives the processor's filter config after an export applies a non-empty filter string.
 */
package com.yy.flowimage.videocompose.export;

import com.ycloud.gpuimagefilter.filter.FilterConfig;

public interface OnUpdateFilterConfCallback {
    
    void onUpdateConf(FilterConfig filter);

}
