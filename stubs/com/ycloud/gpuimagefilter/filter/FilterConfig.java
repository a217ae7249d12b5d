// Stand-in for the YY video SDK (not served): the filter session of an export: the JSON config applied to it and the filters added since; nothing is rendered.
package com.ycloud.gpuimagefilter.filter;

public class FilterConfig extends VideoFilterWrapper {
    private final int sessionId = FilterCenter.getInstance().addSession(this);
    private String config;

    public int getSessionId() {
        return sessionId;
    }

    public void apply(String config) {
        this.config = config;
    }

    @Override
    public String toString() {
        return String.valueOf(config);
    }
}
