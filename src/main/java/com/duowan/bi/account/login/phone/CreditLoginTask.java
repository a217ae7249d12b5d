/*
 * Runs on a worker thread to finish a credential-based phone login. It reads the account server's
 * JSON reply through the request handle and copies its error code and message into a Result. On
 * success it hands the stored profile's user id to PhoneLoginApi.biServerLogin for the app-level
 * login. Any exception becomes code -1 unless the server already reported a failure, and an SSL
 * error switches the client to its fallback HTTP client. The callback fires once, unless the
 * handle was cancelled.
 */
package com.duowan.bi.account.login.phone;

import android.content.Context;

import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.wup.ZB.UserProfile;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.util.LogUtil;

import org.json.JSONObject;

class CreditLoginTask implements Runnable {
    TaskExecutor.Callback callback;
    Context context;
    PhoneLoginApi.RequestHandle handle;
    UserProfile profile;
    PhoneLoginApi client;

    @Override
    public void run() {
        PhoneLoginApi.Result result = new PhoneLoginApi.Result();
        try {
            JSONObject responseJson  = new JSONObject(handle.readResponseBody());

            result.message = responseJson.getString("errmsg");
            result.code = responseJson.getInt("errcode");

            // Throws when the response carries no jump token.
            responseJson.getString("jump_token");
            // The uid comes from the stored profile, not from the response, so it is filled in
            // even when the server code is non-zero.
            result.uid = this.profile.tId.lUid;
            LogUtil.info("PhoneLoginClient", String.format("login by credit result code:%d msg:%s uid:%d", new Object[]{Integer.valueOf(result.code), result.message, Long.valueOf(result.uid)}));
            if (result.code == 0) {
                // A profile without base data sends an empty phone number instead of failing.
                String phoneNum = this.profile.tBase == null ? "" : this.profile.tBase.sPhone;
                // findMissingInfo is false on this path, so biServerLogin never opens the
                // profile-completion screen for a credential login.
                this.client.biServerLogin(this.context, this.profile.tId, false, phoneNum);
            } else if (ReportEventCall.floatWinFlag) {
                ReportEventCall.reportEventWithContent("TagProLogin", "ProLogin-7 :手机账号自动登录，票据登录验证失败， result.code = " + result.code);
            }
        } catch (Exception e) {
            if (this.client.isSslError(e)) {
                this.client.sslFailed = true;
            }
            e.printStackTrace();
            // A failure the server already told (its code and message) is passed on as it is.
            if (result.code == 0 || result.message.isEmpty()) {
                result.code = -1;
                result.message = String.valueOf(e.getMessage());
            }
        }
        if (!this.handle.isCancelled()) {
            TaskExecutor.notifyCallback(this.callback, result);
        }
    }
}
