// Stand-in for the YY video SDK (not served): the filter config of an export, as the JSON text applied to it.
package com.ycloud.gpuimagefilter.filter;

public class FilterConfig {
    private String config;

    public void apply(String config) {
        this.config = config;
    }

    @Override
    public String toString() {
        return String.valueOf(config);
    }
}
