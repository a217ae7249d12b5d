/*
 * Declares the risk-control entry points: setup from a RiskConfig, channel and test-environment
 * switches, a risk check for a token and scene with a timeout, a verification view built from
 * challenge JSON, and reading or refreshing the risk device id.
 */
package com.platform.riskcontrol.sdk.core;

import com.platform.riskcontrol.sdk.core.anti.OnDeviceIdUpdatedListener;

import java.util.Map;

/**
 * The risk-control entry points, as RiskImpl implements them.
 */
public interface IRisk {
    void init(RiskConfig config);

    RiskConfig getRiskConfig();

    void setChannelType(int channelType);

    void setTestEnv(boolean isTestEnv);

    void doRiskCheck(String token, String scene, long timeout, byte[] ext, int sourceType);

    void showVerifyViewWithInfoString(String challengeJsonInfo, IVerifyResult<String> verifyCallBack);

    String getRiskDeviceId();

    void getRiskDeviceIdAsync(RiskImpl.IGetRiskDeviceId listener);

    void updateRiskDeviceId(String token, long timeout, OnDeviceIdUpdatedListener listener);

    Map<String, String> getDefaultExt();
}
