// Stand-in for the risk-control SDK (not served, obfuscated package kept as called): a pushed verification request.
package o5;

import com.platform.riskcontrol.sdk.core.IVerifyResult;

public class VerifyRequest {
    public final String info;

    public VerifyRequest(String info, IVerifyResult<String> callback) {
        this.info = info;
    }
}
