/*
 * Decides whether a local resource may be picked. Anything that is not a GIF passes. A GIF passes
 * only if its file is no larger than the byte limit given to the constructor; otherwise a toast is
 * shown and the GIF is refused.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;

import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.view.ToastUtil;
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.util.List;

public class GifFileLengthFilter extends SelectableFilter{
    private long length;

    public GifFileLengthFilter( long length ) {
        this.length = length;
    }

    @Override
    public boolean selectable( Context context, List<LocalResource> selectedList, LocalResource localResource ) {
        if(!UrlStringUtils.isGif(localResource.path)){
            return true;
        }

        File file = new File(localResource.path);
        // File.length() gives 0 for a missing file, so such a path passes.
        if(file.length() > length){
            ToastUtil.show("GIF动图不能超过1.5M");
            return false;
        }
        return true;
    }

    @Override
    public boolean isEnable( LocalResource localResource ) {
        return true;
    }
}
