// Stand-in for the risk-control SDK (not served, obfuscated package kept as called): intent and result keys.
package m5;

/**
 * Holds string keys for intent extras and result fields, and the two challenge type names; the
 * outer class cannot be instantiated.
 */
public final class RiskConstants {
    private RiskConstants() {
    }

    public static final class Keys {
        public static final String RECEIVER = "receiver";
        public static final String RISK_KEY = "risk_key";
        public static final String CHALLENGE_ID = "challenge_id";
        public static final String CHALLENGE_CONTENT = "challenge_content";
        public static final String CHALLENGE_FLAGS = "challenge_flags";
        public static final String RESPONSE_CODE = "response_code";
        public static final String VERIFY_MESSAGE = "verify_message";
        public static final String VERIFY_RESULT = "verify_result";
        public static final String SUB_CODE = "sub_code";
        public static final String RETRY_COUNT = "retry_count";
        public static final String TIMESTAMP = "timestamp";
        public static final String PARAM1 = "param1";
        public static final String PARAM2 = "param2";
        public static final String PARAM3 = "param3";
        public static final String PARAM4 = "param4";
        public static final String PARAM5 = "param5";
    }

    public static final class ChallengeType {
        public static final String H5 = "h5";
        public static final String NATIVE = "native";
    }
}
