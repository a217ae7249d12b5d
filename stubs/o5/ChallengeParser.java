// Stand-in for the risk-control SDK (not served, obfuscated package kept as called): reads a challenge; with no verification service here none is taken, so challengeInfo stays null.
package o5;

import com.platform.riskcontrol.sdk.core.IVerifyResult;

import k5.ChallengeInfo;

public class ChallengeParser {
    public ChallengeInfo challengeInfo;

    public ChallengeParser(String json, IVerifyResult<String> callback) {
    }
}
