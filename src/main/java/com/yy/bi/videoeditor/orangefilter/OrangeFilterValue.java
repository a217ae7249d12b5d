package com.yy.bi.videoeditor.orangefilter;

import java.util.Map;

/**
 * Values handed to the parameters of an effect (by parameter name).
 */
public class OrangeFilterValue {
    private final Map<String, Object> value;

    public OrangeFilterValue(Map<String, Object> value) {
        this.value = value;
    }

    public Map<String, Object> getValue() {
        return value;
    }
}
