package com.duowan.bi.utils;

import android.content.Context;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.ReportLoginProto;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupResponse;

/**
 * Tells the user server that a signed-in session is in use: when the main screen starts and when
 * the profile changes. Its calls are tagged with SessionManager.class.hashCode() (the main screen
 * cancels them when it closes).
 */
public class SessionManager {
    /** Result code of reportLogin for a session that was already signed in. */
    private static final int RESULT_SESSION_RESUMED = 1;

    public static void start(Context context) {
        report();
    }

    public static void refresh(Context context) {
        report();
    }

    private static void report() {
        if (!UserModel.isLogined()) {
            return;
        }
        ReportLoginProto proto = new ReportLoginProto(UserModel.getLoginType().value(), RESULT_SESSION_RESUMED);
        WupMaster.create(SessionManager.class.hashCode(), proto).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
            }
        });
    }
}
