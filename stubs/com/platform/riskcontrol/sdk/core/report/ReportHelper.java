// Stand-in for the risk-control SDK (not served): reports verification results to no one.
package com.platform.riskcontrol.sdk.core.report;

import k5.ChallengeInfo;

public final class ReportHelper {
    private ReportHelper() {
    }

    public static void report(ChallengeInfo info, int responseCode, String message, int requestCode, int usedTime,
                              long beginTime, int resultCode, String deviceId, String verifyMsg, String alignMsg,
                              String extInfo, String challengeId, String action, IRiskReport report) {
    }
}
