// Stand-in for the YY video SDK (not served): the SDK's Venus face-detection settings; kept, nothing runs on them here.
package com.ycloud.common;

public final class CommonConfig {
    private static final CommonConfig INSTANCE = new CommonConfig();

    private boolean venusEnabled;
    private String[] venusModelFiles;

    private CommonConfig() {
    }

    public static CommonConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setVenusEnabled(boolean venusEnabled) {
        this.venusEnabled = venusEnabled;
    }

    public synchronized void setVenusModelFiles(String[] venusModelFiles) {
        this.venusModelFiles = venusModelFiles;
    }
}
