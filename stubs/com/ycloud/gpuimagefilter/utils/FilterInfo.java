// Stand-in for the YY video SDK (not served): one filter of a filter session: its type, id and settings.
package com.ycloud.gpuimagefilter.utils;

import com.ycloud.gpuimagefilter.param.BaseFilterParameter;

import java.util.Map;
import java.util.TreeMap;

public class FilterInfo {
    public int mFilterType;
    public int mFilterId;
    public final Map<Integer, BaseFilterParameter> mParameters = new TreeMap<>();

    public FilterInfo(int filterType, int filterId) {
        this.mFilterType = filterType;
        this.mFilterId = filterId;
    }
}
