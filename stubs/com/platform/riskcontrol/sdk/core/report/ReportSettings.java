// Stand-in for the risk-control SDK (not served): settings that go with each report.
package com.platform.riskcontrol.sdk.core.report;

import android.content.Context;

public final class ReportSettings {
    private ReportSettings() {
    }

    public static final class Global {
        public static int protocolVersion;
        public static String osInfo;
        public static String userId;
    }

    public static final class Initializer {
        public static void init(Context context) {
        }
    }
}
