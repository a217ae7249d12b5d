// Stand-in for the YY sign-in SDK (not served): no account server is reachable, so every sign-in, registration and SMS request fails (on the main thread) and no one is signed in, unless a test sets the one account this stand-in knows (setAccount): then a password sign-in with it succeeds, a wrong password fails with WRONG_PASSWORD_DESC, and its uid's kept credit signs in again. A test may also set the SMS code this stand-in "sends" (setSmsCode): then SMS requests succeed, and a registration with that code makes the phone and password the known account (with the uid given), another code fails with WRONG_CODE_DESC.
package com.yy.platform.loginlite;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

public class AuthCore {
    /** The codeType and resCode every request fails with here. */
    public static final int FAIL_UNAVAILABLE = -1;
    private static final String FAIL_DESC = "sign-in service not available";

    private static final AuthCore INSTANCE = new AuthCore();

    /** The resCode and resDesc of a password sign-in to the test's account with another password. */
    public static final int WRONG_PASSWORD = 1;
    public static final String WRONG_PASSWORD_DESC = "账号或密码错误";

    /** The resCode and resDesc of a registration with another code than the one set by setSmsCode. */
    public static final int WRONG_CODE = 2;
    public static final String WRONG_CODE_DESC = "验证码错误";

    private final AtomicInteger requestIds = new AtomicInteger();

    private static volatile String knownAccount;
    private static volatile String knownPassword;
    private static volatile long knownUid;

    /** Tests only: the account (as the app sends it, e.g. "008613800000000"), password and uid this stand-in signs in; null: none. */
    public static void setAccount(String account, String password, long uid) {
        knownAccount = account;
        knownPassword = password;
        knownUid = uid;
    }

    private static volatile String smsCode;
    private static volatile long registerUid;

    /** Tests only: the SMS code sent to any phone, and the uid that a registration with it gets; null: SMS fails. */
    public static void setSmsCode(String code, long uidOfNewAccount) {
        smsCode = code;
        registerUid = uidOfNewAccount;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static void init(Context context, String appId, String language, String appKey, AuthConfig config, ILog log) {
    }

    public static AuthCore getInstance() {
        return INSTANCE;
    }

    public void setHiidoMetricsApi(ILoginliteListener.ILoginliteHiidoMetricsStatisApi api) {
    }

    /** The one-time password of the signed-in account: empty while no test has set an account. */
    public byte[] getOtp(String context) {
        return knownAccount == null ? new byte[0] : ("otp-" + knownUid).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    public int thirdLogin(String channel, String appId, int thirdType, String accessToken, String openId, String extra,
                          IThirdLoginCallback callback) {
        int requestId = requestIds.incrementAndGet();
        if (callback != null) {
            post(() -> callback.onFail(requestId, FAIL_UNAVAILABLE, FAIL_UNAVAILABLE, FAIL_DESC, ""));
        }
        return requestId;
    }

    public int creditLogin(long uid, ICreditLoginCallback callback) {
        int requestId = requestIds.incrementAndGet();
        if (callback != null && knownAccount != null && uid == knownUid) {
            YYInfo info = new YYInfo();
            info.mUid = knownUid;
            post(() -> callback.onSuccess(requestId, info));
        } else if (callback != null) {
            post(() -> callback.onFail(requestId, FAIL_UNAVAILABLE, FAIL_UNAVAILABLE, FAIL_DESC));
        }
        return requestId;
    }

    public int passwordLogin(String account, String password, String extra, IPasswordLoginCallback callback) {
        int requestId = requestIds.incrementAndGet();
        if (callback != null && account != null && account.equals(knownAccount)) {
            if (knownPassword.equals(password)) {
                YYInfo info = new YYInfo();
                info.mUid = knownUid;
                post(() -> callback.onSuccess(requestId, info));
            } else {
                post(() -> callback.onFail(requestId, WRONG_PASSWORD, WRONG_PASSWORD, WRONG_PASSWORD_DESC));
            }
        } else if (callback != null) {
            post(() -> callback.onFail(requestId, FAIL_UNAVAILABLE, FAIL_UNAVAILABLE, FAIL_DESC));
        }
        return requestId;
    }

    public int registerByVerifyCode(String phone, String verifyCode, String password, String extra,
                                    IAuthInfoCallBack callback) {
        int requestId = requestIds.incrementAndGet();
        if (callback != null && smsCode != null && smsCode.equals(verifyCode)) {
            setAccount(phone, password, registerUid);
            YYInfo info = new YYInfo();
            info.mUid = registerUid;
            post(() -> callback.onSuccess(requestId, info));
        } else if (callback != null && smsCode != null) {
            post(() -> callback.onFail(requestId, WRONG_CODE, WRONG_CODE, WRONG_CODE_DESC));
        } else if (callback != null) {
            post(() -> callback.onFail(requestId, FAIL_UNAVAILABLE, FAIL_UNAVAILABLE, FAIL_DESC));
        }
        return requestId;
    }

    public int getSmsWithBusiType(String phone, String countryCode, String smsType, int busiType, String extraIn,
                                  String extra, IGetCodeCallback callback) {
        int requestId = requestIds.incrementAndGet();
        if (callback != null && smsCode != null) {
            post(() -> callback.onSuccess(requestId));
        } else if (callback != null) {
            post(() -> callback.onFail(requestId, FAIL_UNAVAILABLE, FAIL_UNAVAILABLE, FAIL_DESC));
        }
        return requestId;
    }

    public void logout(boolean clearCredit) {
    }
}
