/*
 * Watermark hooks: an optional button view built for the given parent, and adding the official
 * watermark to a filter from a JSON file at an index, which returns a list.
 */
package com.yy.bi.videoeditor.services;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ycloud.gpuimagefilter.filter.VideoFilterWrapper;

import java.util.List;

public interface IVeWatermark {

    /**
     * 获取水印按钮显示布局
     *
     * @return 布局View
     */
    @Nullable
    View getWatermarkBtnView(@NonNull ViewGroup viewGroup);

    /**
     * 添加官方水印
     *
     * @return 水印增加列表
     */
    List<Integer> addOfficialWaterMask(VideoFilterWrapper filter, String maskWaterJsonFile, int index);

}
