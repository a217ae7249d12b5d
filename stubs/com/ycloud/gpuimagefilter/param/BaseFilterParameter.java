// Stand-in for the YY video SDK (not served): the settings of one filter; a setting whose value is a map of private settings is kept in mPrivateConf.
package com.ycloud.gpuimagefilter.param;

import java.util.HashMap;
import java.util.Map;

public class BaseFilterParameter {
    public final Map<String, Object> mPrivateConf = new HashMap<>();

    public void assign(BaseFilterParameter other) {
        mPrivateConf.clear();
        mPrivateConf.putAll(other.mPrivateConf);
    }

    public void updateWithConf(Map.Entry<Integer, Object> conf) {
        if (conf.getValue() instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) conf.getValue()).entrySet()) {
                mPrivateConf.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
    }
}
