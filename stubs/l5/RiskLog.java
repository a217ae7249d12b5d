// Stand-in for the risk-control SDK (not served, obfuscated package kept as called): its log, written to android.util.Log.
package l5;

import android.util.Log;

import com.platform.riskcontrol.sdk.core.common.IRLogDelegate;

public final class RiskLog {
    private RiskLog() {
    }

    public static void setDelegate(IRLogDelegate delegate) {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }
}
