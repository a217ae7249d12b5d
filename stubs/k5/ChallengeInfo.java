// Stand-in for the risk-control SDK (not served, obfuscated package kept as called): a verification challenge.
package k5;

public class ChallengeInfo {
    public String appId;
    public String challengeId;
    public String content;
    public String prefix;
    public String suffix;
    public String mode;
    public String channel;
    public int flags;
}
