/*
 * Worker-thread step that reads the reply to an SMS verification-code request and stores its
 * callback token in the client's callbackToken field. It reports the errcode and errmsg to the
 * callback, unless the handle was cancelled.
 */
package com.duowan.bi.account.login.phone;

import android.util.Log;

import com.funbox.lang.utils.TaskExecutor;

import org.json.JSONObject;

class SmsCodeTask implements Runnable {
    TaskExecutor.Callback callback;
    PhoneLoginApi.RequestHandle handle;
    PhoneLoginApi client;

    @Override
    public void run() {
        PhoneLoginApi.Result result = new PhoneLoginApi.Result();
        try {
            JSONObject responseJson  = new JSONObject(handle.readResponseBody());

            // The token is stored before the error code is checked. A reply without it throws
            // first, so the failure is reported as -1 with the exception message.
            this.client.callbackToken = responseJson.getString("callback");
            result.message = responseJson.getString("errmsg");
            result.code = responseJson.getInt("errcode");

            Log.i("PhoneLoginClient", String.format("getRegisterSmsCode result code:%d msg:%s uid:%d", new Object[]{Integer.valueOf(result.code), result.message, Long.valueOf(result.uid)}));
        } catch (Exception e) {
            if (this.client.isSslError(e)) {
                this.client.sslFailed = true;
            }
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
