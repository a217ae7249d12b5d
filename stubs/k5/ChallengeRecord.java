// Stand-in for the risk-control SDK (not served, obfuscated package kept as called): a challenge waiting for its result.
package k5;

import com.platform.riskcontrol.sdk.core.IVerifyResult;

public class ChallengeRecord {
    public String key;
    public String info;
    public IVerifyResult<String> callback;
}
