/*
 * Keeps a count of made materials in private SharedPreferences and sends a given count as a
 * reportEvent call on the zbuser servant. The static methods manage the stored count, while each
 * instance carries one count, fixed at construction, to send.
 */
package com.duowan.bi.proto.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.bi.BiApplication;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.ReportEventReq;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Counts the materials made (kept across runs until reported) and reports the count as the event
 * "InstallStat".
 */
public class InstallStatReporter extends WupRequest<Void> {
    private static final String PREFS = "install_stat";
    private static final String KEY_PENDING = "pending_count";

    /**
     * The number sent, fixed at construction; it is independent of the stored pending count.
     */
    private final int count;

    public InstallStatReporter(int count) {
        this.count = count;
    }

    private static SharedPreferences prefs() {
        return BiApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** One more material made. */
    public static synchronized void report() {
        // Read and write happen under the class lock shared by all three static methods, so
        // concurrent calls can't both read 4 and both write 5.
        prefs().edit().putInt(KEY_PENDING, getPendingCount() + 1).apply();
    }

    public static synchronized int getPendingCount() {
        // Gives 0 when nothing has been counted or after clearPendingCount.
        return prefs().getInt(KEY_PENDING, 0);
    }

    public static synchronized void clearPendingCount() {
        // Removing the key rather than writing 0 still makes getPendingCount return 0.
        prefs().edit().remove(KEY_PENDING).apply();
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbuser";
        arguments.funcName = "reportEvent";
        ReportEventReq req = new ReportEventReq();
        req.tId = CommonUtils.getUserId();
        req.sType = "InstallStat";
        req.sContent = String.valueOf(count);
        arguments.put("tReq", req);
    }

    @Override
    protected Void parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // Every reply, successful or not, gives null, so callers get no server result.
        return null;
    }
}
