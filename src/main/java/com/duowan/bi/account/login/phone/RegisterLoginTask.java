/*
 * Worker-thread step of phone registration login. It parses the account server's reply, and on
 * errcode 0 builds a UserId from the returned uid and access token. It then calls biServerLogin
 * with findMissingInfo set, so a new account may be sent to the profile-completion screen.
 * Failures become code -1 unless the server already reported one, and the callback fires once,
 * unless the handle was cancelled.
 */
package com.duowan.bi.account.login.phone;

import android.content.Context;
import android.util.Log;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.UserId;
import com.funbox.lang.utils.TaskExecutor;

import org.json.JSONObject;

class RegisterLoginTask implements Runnable {
    TaskExecutor.Callback callback;
    Context context;
    PhoneLoginApi.RequestHandle handle;
    PhoneLoginApi client;
    String phoneNum;

    @Override
    public void run() {
        PhoneLoginApi.Result result = new PhoneLoginApi.Result();
        try {
            JSONObject responseJson = new JSONObject(handle.readResponseBody());
            result.message = responseJson.getString("errmsg");
            result.code = responseJson.getInt("errcode");
            // uid is read before the code is checked, so a failure reply without uid throws; the
            // catch block then keeps the server's code and message.
            result.uid = responseJson.getLong("uid");
            Log.i("PhoneLoginClient", String.format("login by register result code:%d msg:%s uid:%d", new Object[]{Integer.valueOf(result.code), result.message, Long.valueOf(result.uid)}));
            if (result.code == 0) {
                UserId userId = CommonUtils.buildUserId();
                userId.lUid = result.uid;
                userId.sAccessToken = responseJson.getString("access_token");
                this.client.biServerLogin(this.context, userId, true, this.phoneNum);
            }
        } catch (Exception e) {
            Log.e("PhoneLoginClient", "login by register failed", e);
            // A failure the server already told (its code and message) is passed on as it is.
            if (result.code == 0 || result.message.isEmpty()) {
                result.code = -1;
                result.message = String.valueOf(e.getMessage());
            }
            if (this.client.isSslError(e)) {
                this.client.sslFailed = true;
            }
        }
        if (!this.handle.isCancelled()) {
            TaskExecutor.notifyCallback(this.callback, result);
        }
    }
}
