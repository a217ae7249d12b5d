/*
 * Fallback watermark service that does nothing: it gives no button view and a null list instead of
 * added entries, so callers of addOfficialWaterMask must handle null.
 */
package com.yy.bi.videoeditor.services;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ycloud.gpuimagefilter.filter.VideoFilterWrapper;

import java.util.List;

public class NoOpWatermarkService implements IVeWatermark {
    @Nullable
    @Override
    public View getWatermarkBtnView(@NonNull ViewGroup viewGroup) {
        return null;
    }

    @Override
    public List<Integer> addOfficialWaterMask(VideoFilterWrapper filter, String maskWaterJsonFile, int index) {
        return null;
    }
}
