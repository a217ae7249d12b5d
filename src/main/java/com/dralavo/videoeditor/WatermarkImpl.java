/*
 * Provides the editor's watermark hooks. The button view is a blank View built from the
 * container's context, and official watermarks are added through WatermarkManager using the
 * application context.
 */
package com.dralavo.videoeditor;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bi.utils.WatermarkManager;
import com.ycloud.gpuimagefilter.filter.VideoFilterWrapper;
import com.yy.bi.videoeditor.services.IVeWatermark;

import java.util.List;

import tv.athena.util.RuntimeInfo;

class WatermarkImpl implements IVeWatermark {
    @Override
    public View getWatermarkBtnView(@NonNull ViewGroup container) {
        // The view is not attached to the container, which only supplies the context.
        return new View(container.getContext());
    }

    @Override
    public List<Integer> addOfficialWaterMask(VideoFilterWrapper filter, String diffWidthText, int defaultDisplaySize) {
        // Returns the manager's list unchanged.
        return WatermarkManager.getInstance().addOfficialWaterMask(filter, RuntimeInfo.sAppContext, diffWidthText, defaultDisplaySize);
    }
}
