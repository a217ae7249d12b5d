/*
 * Maps whatever session wrapper arrives to the fixed export setting given at construction,
 * ignoring the input, so an Rx chain that starts from a session emits that setting.
 */
package com.yy.flowimage.videocompose.export;

import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper;

import io.reactivex.functions.Function;

public final class ExportSettingMapper implements Function<PlayerFilterSessionWrapper, ExportSetting> {

    private final ExportSetting exportSetting;

    public ExportSettingMapper(ExportSetting exportSetting) {
        this.exportSetting = exportSetting;
    }

    @Override
    public final ExportSetting apply(PlayerFilterSessionWrapper playerFilterSessionWrapper) throws Exception {
        return exportSetting;
    }

}
