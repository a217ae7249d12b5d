/*
 * Adds the official watermark to the filter session when the bean's watermark field is 1, passing
 * the user id as a decimal string when it is positive and an empty string otherwise, plus the
 * bean's videoDuration. A non-empty list of returned filter ids is copied into watermarkEffectIds
 * so the export stage can remove those filters, and the same bean is returned.
 */
package com.yy.bi.videoeditor.export;

import com.ycloud.gpuimagefilter.filter.VideoFilterWrapper;
import com.yy.bi.videoeditor.bean.VideoExportBean;
import com.yy.bi.videoeditor.services.VeServices;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * 导出section中用来施加水印adapt.
 */
public final class WatermarkMapFunction implements Function<VideoFilterWrapper, VideoExportBean> {
    private final VideoExportBean bean;

    public WatermarkMapFunction(VideoExportBean bean) {
        this.bean = bean;
    }

    @Override
    public VideoExportBean apply(VideoFilterWrapper filterSession) throws Exception {
        VideoExportBean exportBean = bean;
        List<Integer> filterIds = null;
        if (exportBean.watermark == 1) {
            filterIds = VeServices.getInstance().getWatermarkSrv().addOfficialWaterMask(
                    filterSession,
                    exportBean.userId > 0 ? "" + exportBean.userId : "",
                    exportBean.videoDuration
            );
        }
        if (filterIds != null && filterIds.size() > 0) {
            exportBean.watermarkEffectIds = new ArrayList<>(filterIds);
        }
        return exportBean;
    }


}
