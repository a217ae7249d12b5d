/*
 * Worker-thread step of phone-number-and-password login. It parses the account server's reply and
 * reports a non-zero errcode straight to the callback. Otherwise it builds a UserId from the
 * returned uid and access token and calls PhoneLoginApi.biServerLogin with findMissingInfo set,
 * which may open the profile-completion screen. Unlike the other tasks, each branch notifies the
 * callback itself rather than once at the end, and every branch skips the callback when the handle
 * was cancelled.
 */
package com.duowan.bi.account.login.phone;

import android.content.Context;

import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.UserId;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.util.LogUtil;

import org.json.JSONObject;

class PasswordLoginTask implements Runnable {
    TaskExecutor.Callback callback;
    Context context;
    PhoneLoginApi.RequestHandle handle;
    String phoneNum;
    PhoneLoginApi client;

    @Override
    public void run() {
        PhoneLoginApi.Result result = new PhoneLoginApi.Result();
        try {
            JSONObject responseJson = new JSONObject(this.handle.readResponseBody());
            result.message = responseJson.getString("errmsg");
            result.code = responseJson.getInt("errcode");
            // Throws when the response carries no jump token.
            responseJson.getString("jump_token");
            // uid is read before the code is checked, so a failure reply without uid throws into
            // the catch block, which keeps the non-zero server code and its message.
            result.uid = responseJson.getLong("uid");
            // On a server error the callback is notified before the event report, and the early
            // return skips biServerLogin.
            if (result.code != 0) {
                if (!this.handle.isCancelled()) {
                    TaskExecutor.notifyCallback(this.callback, result);
                }
                if (ReportEventCall.floatWinFlag) {
                    ReportEventCall.reportEventWithContent("TagProLogin", "login -2 : 账号密码登录example云账号异常，responseJson = " + responseJson.toString() + ", phoneNum = " + this.phoneNum);
                }
                return;
            }
            LogUtil.info("PhoneLoginClient", String.format("login by password result code:%d msg:%s uid:%d", new Object[]{Integer.valueOf(result.code), result.message, Long.valueOf(result.uid)}));
            UserId userId = CommonUtils.buildUserId();
            userId.lUid = result.uid;
            userId.sAccessToken = responseJson.getString("access_token");
            this.client.biServerLogin(this.context, userId, true, this.phoneNum);
            // Success here reflects only the account server's reply. The outcome of biServerLogin
            // reaches the app through UserModel and EventBus, not through this callback.
            if (!this.handle.isCancelled()) {
                TaskExecutor.notifyCallback(this.callback, result);
            }
        } catch (Exception e) {
            LogUtil.log((Object) "登录接口失败3");
            if (this.client.isSslError(e)) {
                this.client.sslFailed = true;
            }
            if (!this.handle.isCancelled()) {
                // A failure the server already told (its code and message) is passed on as it is.
                if (result.code == 0 || result.message.isEmpty()) {
                    result.code = -1;
                    // The message is taken from e.getMessage() without String.valueOf, so it can
                    // be null on this path.
                    result.message = e.getMessage();
                }
                TaskExecutor.notifyCallback(this.callback, result);
            }
        }
    }
}
