// Stand-in for the risk-control SDK (not served): where verification reports go.
package com.platform.riskcontrol.sdk.core.report;

public interface IRiskReport {
}
