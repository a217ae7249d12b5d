// Stand-in for the risk-control SDK (not served): hears the result of a verification.
package com.platform.riskcontrol.sdk.core;

public interface IVerifyResult<T> {
    void onVerifyResult(T result, int code);
}
