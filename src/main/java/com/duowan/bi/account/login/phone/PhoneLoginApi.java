/*
 * Process-wide singleton that talks to the account server through JSON POSTs and then logs the
 * user into the app's own backend. postJson builds each request and switches to the fallback HTTP
 * client once sslFailed is set. The returned RequestHandle wraps the OkHttp call and the
 * TaskExecutor task that reads it, and can cancel both along with any chained handles it tracks. A
 * password change takes two public calls in order: fetchModifyStrategy gets a strategy and then a
 * verify code, storing the server's callback token in pendingCallbackToken. submitNewPassword must
 * come after it, because it sends that token. biServerLogin turns an account-server uid and token
 * into a saved app login.
 */
package com.duowan.bi.account.login.phone;

import android.content.Context;
import android.os.Build;

import com.bi.basesdk.SingletonHolder;
import com.duowan.bi.ebevent.UserProfileEvent;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.GetLoginRequest;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.IpUtils;
import com.duowan.bi.utils.PasswordUtils;
import com.duowan.bi.utils.http.OkHttpProvider;
import com.duowan.bi.utils.httpfallback.FallbackOkHttpProvider;
import com.duowan.bi.wup.ZB.LoginRsp;
import com.duowan.bi.wup.ZB.UserId;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupCall;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.LogUtil;

import java.security.GeneralSecurityException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PhoneLoginApi {
    /**
     * Created lazily through SingletonHolder; the private constructor leaves getInstance as the
     * only way to get an instance.
     */
    private static final SingletonHolder<PhoneLoginApi> INSTANCE_HOLDER = new SingletonHolder<PhoneLoginApi>() {
        @Override
        protected PhoneLoginApi create() {
            return new PhoneLoginApi();
        }
    };
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Only the latest handle from fetchModifyStrategy or submitNewPassword is kept, so cancel()
     * stops just that one. Earlier handles must be cancelled by whoever holds them.
     */
    private RequestHandle currentCall;
    /**
     * Written by SmsCodeTask from the reply's callback field; it is package-private so the tasks
     * in this package can reach it.
     */
    String callbackToken;
    /**
     * Set by the verify-code step of fetchModifyStrategy and read by submitNewPassword. It stays
     * null until that step has parsed a callback value.
     */
    private String pendingCallbackToken;
    // Once an SSL error was seen, requests go through the fallback client.
    boolean sslFailed = false;

    /**
     * Outcome handed to callbacks. code starts at -1 and message starts empty, so an untouched
     * Result reads as a failure; 0 means the server accepted the request.
     */
    public static class Result {
        public int code = -1;
        public String message = "";
        public long uid;

        @Override
        public String toString() {
            return "code:" + this.code + " msg:" + this.message + " uid:" + this.uid;
        }
    }

    /**
     * Wraps one OkHttp call, the worker task that reads it and any follow-up requests started from
     * it, so a single cancel() stops the whole chain. cancelled is only a flag that the tasks
     * check before notifying.
     */
    public static class RequestHandle {
        private Call call;
        private boolean cancelled = false;
        private List<Object> pendingCallbacks;
        private TaskExecutor.Task task;

        public RequestHandle(Call call) {
            this.call = call;
        }

        void setTask(TaskExecutor.Task task) {
            this.task = task;
        }

        /**
         * Blocks on call.execute(), so it must run off the main thread. A non-2xx response is
         * closed and yields an empty string, which makes new JSONObject(...) throw in each caller,
         * so HTTP errors reach the catch blocks as JSON exceptions.
         */
        String readResponseBody() throws Exception {
            try {
                Response response = this.call.execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
                response.close();
                return "";
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }

        public boolean isCancelled() {
            return this.cancelled;
        }

        /**
         * Records a chained request or a posted Runnable so that cancel() stops it too; the list
         * is created on first use.
         */
        void track(Object call) {
            if (this.pendingCallbacks == null) {
                this.pendingCallbacks = new ArrayList<>();
            }
            this.pendingCallbacks.add(call);
        }

        /**
         * Sets the flag first, so tasks that check isCancelled afterwards skip their callback. It
         * then cancels the OkHttp call, which makes a blocked execute() throw, cancels the task,
         * and cancels each tracked item according to its type.
         */
        public void cancel() {
            this.cancelled = true;
            if (this.call != null) {
                this.call.cancel();
            }
            if (this.task != null) {
                this.task.cancel(true);
            }
            if (this.pendingCallbacks != null && this.pendingCallbacks.size() > 0) {
                for (Object callback : this.pendingCallbacks) {
                    // Nested handles are cancelled recursively, so the items they track are
                    // stopped as well.
                    if (callback instanceof RequestHandle) {
                        ((RequestHandle) callback).cancel();
                    } else if (callback instanceof WupCall) {
                        ((WupCall) callback).cancel();
                    } else if (callback instanceof Call) {
                        ((Call) callback).cancel();
                    } else if (callback instanceof Runnable) {
                        // A tracked Runnable is only removed from the main handler's queue; one
                        // that is already running is not stopped.
                        TaskExecutor.getMainHandler().removeCallbacks((Runnable) callback);
                    }
                }
            }
        }
    }

    public static PhoneLoginApi getInstance() {
        return INSTANCE_HOLDER.get();
    }

    private PhoneLoginApi() {
    }

    /**
     * Fields sent with every account request; the context value is the current time in
     * milliseconds. A failed put is only printed, so the object may be partial but is never null.
     */
    private JSONObject buildCommonParams() {
        JSONObject json = new JSONObject();
        try {
            json.put("context", String.valueOf(System.currentTimeMillis()));
            json.put("appid", "YOUR_APP_ID");
            json.put("device_name", Build.MODEL);
            json.put("device_id", Build.SERIAL);
            json.put("client_ip", IpUtils.getLocalIp());
            json.put("ver_str", CommonUtils.getVersionName());
            json.put("terminal_type", 1);
            json.put("proto_ver", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * First step of a password change. It posts the phone number to get a strategy, then, on the
     * worker thread, posts getverifycode with the returned callback token and strategy 2. The
     * callback receives the verify-code reply's code and message; an earlier failure leaves the
     * Result at -1. It returns null only if building or posting the first request throws. Neither
     * step checks isCancelled before notifying.
     */
    public RequestHandle fetchModifyStrategy(String phone, final TaskExecutor.Callback<Result> callback) {
        final JSONObject params;
        RequestHandle handle = null;
        try {
            params = buildCommonParams();
            params.put("user", phone);
            handle = postJson("modifypwd/getstrategy", params);
            final RequestHandle handle2 = handle;
            handle2.setTask(TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final Result result = new Result();
                    try {
                        JSONObject response = new JSONObject(handle2.readResponseBody());
                        if (response.getInt("errcode") != 0) {
                            result.message = "获取改密策略失败";
                            // A fixed local code replaces the server's own errcode when the
                            // strategy request fails.
                            result.code = 12456;
                            TaskExecutor.notifyCallback(callback, result);
                            return;
                        }
                        String callbackToken = response.getString("callback");
                        // The same params object is reused for the second request: user is dropped
                        // and the token and strategy are added, so the common fields and the
                        // context timestamp carry over.
                        params.remove("user");
                        params.put("callback", callbackToken);
                        params.put("strategy", 2);
                        final RequestHandle verifyCodeHandle = PhoneLoginApi.this.postJson("modifypwd/getverifycode", params);
                        verifyCodeHandle.setTask(TaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject response = new JSONObject(verifyCodeHandle.readResponseBody());
                                    result.code = response.getInt("errcode");
                                    result.message = response.getString("errmsg");
                                    // If the reply has no callback field, the code and message
                                    // already copied from it are still reported. Before this line
                                    // runs, submitNewPassword reads a null token.
                                    PhoneLoginApi.this.pendingCallbackToken = response.getString("callback");
                                } catch (Exception e) {
                                    if (PhoneLoginApi.this.isSslError(e)) {
                                        PhoneLoginApi.this.sslFailed = true;
                                    }
                                }
                                TaskExecutor.notifyCallback(callback, result);
                            }
                        }));
                        // Tracking the second handle lets cancel() on the returned handle stop the
                        // verify-code request as well.
                        handle2.track(verifyCodeHandle);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (PhoneLoginApi.this.isSslError(e)) {
                            PhoneLoginApi.this.sslFailed = true;
                        }
                        TaskExecutor.notifyCallback(callback, result);
                    }
                }
            }));
            this.currentCall = handle;
        } catch (Exception e) {
            return null;
        }
        return handle;
    }

    /**
     * Second step of a password change. It sends the SMS code, the encoded new password and the
     * token saved by fetchModifyStrategy, then reports the server's errcode and errmsg. On an
     * exception the callback still fires, with whatever was parsed before the throw and otherwise
     * code -1 and an empty message.
     */
    public RequestHandle submitNewPassword(String code, String password, TaskExecutor.Callback<Result> callback) {
        JSONObject params;
        RequestHandle handle = null;
        try {
            params = buildCommonParams();
            params.put("callback", this.pendingCallbackToken);
            params.put("strategy", 2);
            params.put("verifycode", code);
            params.put("password", PasswordUtils.encode(password));
            handle = postJson("modifypwd/modify", params);
            final RequestHandle handle2 = handle;
            final TaskExecutor.Callback<Result> resultCallback = callback;
            handle2.setTask(TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result();
                    try {
                        JSONObject response = new JSONObject(handle2.readResponseBody());
                        result.message = response.getString("errmsg");
                        result.code = response.getInt("errcode");
                    } catch (Exception e) {
                        if (PhoneLoginApi.this.isSslError(e)) {
                            PhoneLoginApi.this.sslFailed = true;
                        }
                    }
                    TaskExecutor.notifyCallback(resultCallback, result);
                }
            }));
            this.currentCall = handle;
        } catch (Exception e) {
            return null;
        }
        return handle;
    }

    /**
     * Returns true for handshake and certificate-validation failures. CertificateException and
     * CertPathValidatorException both extend GeneralSecurityException, so the last check alone
     * covers them. Each true result also files a report event when reporting is on, and callers
     * respond by setting sslFailed.
     */
    final boolean isSslError(Exception e) {
        if (!(e instanceof SSLHandshakeException) && !(e instanceof CertificateException)
                && !(e instanceof CertPathValidatorException) && !(e instanceof GeneralSecurityException)) {
            return false;
        }
        if (ReportEventCall.floatWinFlag) {
            ReportEventCall.reportEventWithContent("TagProLogin", "ProLogin-8 :手机账号登录，SSL Exception");
        }
        return true;
    }

    /**
     * Logs into the app backend with a PHONE-type GetLoginRequest that carries the account uid and
     * token, network only, on the default HTTP client even after sslFailed is set. A result code
     * of -1 or lower, or a missing response, clears the stored login. iState 1 clears it, 0 and 2
     * save the profile and post a UserProfileEvent, and any other state changes nothing. Only
     * state 2 with findMissingInfo and a positive uid opens PhoneUserInfoModifyActivity.
     */
    final void biServerLogin(final Context context, final UserId userId, final boolean findMissingInfo, final String phoneNum) {
        WupMaster.create(this, OkHttpProvider.getClient(), new GetLoginRequest(UserModel.LoginType.PHONE.value(), userId)).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                int code = response.getResultCode(GetLoginRequest.class);
                LoginRsp loginRsp = response.getResponse(GetLoginRequest.class);
                if (code <= -1 || loginRsp == null) {
                    if (ReportEventCall.floatWinFlag) {
                        ReportEventCall.reportEventWithContent("TagProLogin", "biServerLogin Biu业务接口登录失败");
                    }
                    UserModel.clearLogin();
                    return;
                }
                if (ReportEventCall.floatWinFlag) {
                    ReportEventCall.reportEventWithContent("TagProLogin", "biServerLogin-1 :result.code = " + code);
                }
                int iState = loginRsp.iState;
                if (iState == 1) {
                    UserModel.clearLogin();
                    LogUtil.log((Object) "账号过期");
                } else if (iState == 2) {
                    UserModel.saveLogin(loginRsp.tProfile, UserModel.LoginType.PHONE);
                    EventBus.getDefault().post(new UserProfileEvent(loginRsp.tProfile));
                    if (findMissingInfo && userId != null && userId.lUid > 0) {
                        if (ReportEventCall.floatWinFlag) {
                            ReportEventCall.reportEventWithContent("TagProLogin", "biServerLogin-2 : userId.lUid = " + userId.lUid + ",完善资料");
                        }
                        PhoneUserInfoModifyActivity.launch(context, userId.lUid, userId.sAccessToken, phoneNum);
                    }
                } else if (iState == 0) {
                    UserModel.saveLogin(loginRsp.tProfile, UserModel.LoginType.PHONE);
                    EventBus.getDefault().post(new UserProfileEvent(loginRsp.tProfile));
                }
            }
        });
    }

    /**
     * Only builds the call; nothing is sent until readResponseBody executes it. The client is
     * chosen here, so a handle built before sslFailed flips keeps the default client.
     */
    public RequestHandle postJson(String path, JSONObject json) {
        Request request = new Request.Builder().url("https://accounts.example/" + path).post(RequestBody.create(JSON_MEDIA_TYPE, json.toString())).build();
        return new RequestHandle(this.sslFailed ? FallbackOkHttpProvider.getInstance().getClient().newCall(request) : OkHttpProvider.getClient().newCall(request));
    }

    /**
     * Cancels only the handle most recently stored by the password-change calls, including the
     * requests it tracks.
     */
    public void cancel() {
        if (this.currentCall != null) {
            this.currentCall.cancel();
        }
    }
}
