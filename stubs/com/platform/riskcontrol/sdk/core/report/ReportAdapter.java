// Stand-in for the risk-control SDK (not served): reports through the app's reporter (nothing is reported here).
package com.platform.riskcontrol.sdk.core.report;

public class ReportAdapter implements IRiskReport {
    public ReportAdapter(IRiskBaseReporter reporter) {
    }
}
