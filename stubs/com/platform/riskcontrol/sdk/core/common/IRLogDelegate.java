// Stand-in for the risk-control SDK (not served): where the app may route the SDK's log.
package com.platform.riskcontrol.sdk.core.common;

public interface IRLogDelegate {
}
