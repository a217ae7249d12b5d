// Stand-in for the YY sign-in SDK (not served): no account server is reachable; answers come on the main thread. It knows the accounts of the seed data (the "accounts" table of stubs/server/data/account.json, or of -Dstub.data: phone, password, uid), those registered here, and the one a test sets (setAccount): a password sign-in with one succeeds, a wrong password or an unknown account fails with WRONG_PASSWORD_DESC, a known uid's kept credit signs in again. An SMS request "sends" a code of six digits, written to the log (tag AuthCore), and a registration with the code sent to that phone makes it a known account with a new uid; another code fails with WRONG_CODE_DESC. A test may set the code instead (setSmsCode): then every SMS request gets it, and a registration with it gets the uid given. A test may name an account whose password sign-in is answered with a further verification step (setNextVerify).
package com.yy.platform.loginlite;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class AuthCore {
    /** The codeType and resCode of what this stand-in cannot answer: third-party sign-in, an unknown uid's credit. */
    public static final int FAIL_UNAVAILABLE = -1;
    private static final String FAIL_DESC = "sign-in service not available";

    private static final AuthCore INSTANCE = new AuthCore();

    /** The resCode and resDesc of a password sign-in with another password, or to an unknown account. */
    public static final int WRONG_PASSWORD = 1;
    public static final String WRONG_PASSWORD_DESC = "账号或密码错误";

    /** The resCode and resDesc of a registration with another code than the one sent (or set by setSmsCode). */
    public static final int WRONG_CODE = 2;
    public static final String WRONG_CODE_DESC = "验证码错误";

    private final AtomicInteger requestIds = new AtomicInteger();

    private static volatile String knownAccount;
    private static volatile String knownPassword;
    private static volatile long knownUid;
    /** The uid signed in last (0: none), whose one-time password getOtp gives. */
    private static volatile long signedInUid;

    /** Tests only: the account (as the app sends it, e.g. "008613800000000"), password and uid this stand-in signs in; null: none. */
    public static void setAccount(String account, String password, long uid) {
        knownAccount = account;
        knownPassword = password;
        knownUid = uid;
        signedInUid = uid;
    }

    /** The seeded and registered accounts: account as the app sends it ("0086" + phone) -> {password, uid}. */
    private static final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();
    /** The codes sent, by phone as the app sends it. */
    private static final Map<String, String> sentCodes = new ConcurrentHashMap<String, String>();
    private static final AtomicLong newUids = new AtomicLong(50000);

    static {
        File seed = new File(System.getProperty("stub.data", "stubs/server/data"), "account.json");
        try {
            com.google.gson.JsonObject root = com.google.gson.JsonParser.parseString(
                    new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (com.google.gson.JsonElement e : root.getAsJsonArray("accounts")) {
                com.google.gson.JsonObject a = e.getAsJsonObject();
                accounts.put("0086" + a.get("phone").getAsString(),
                        new String[]{a.get("password").getAsString(), a.get("uid").getAsString()});
            }
        } catch (java.io.IOException | RuntimeException e) {
            android.util.Log.w("AuthCore", "no seeded accounts in " + seed.getAbsolutePath() + ": " + e);
        }
    }

    /** Stand-ins only (the server's login, as a real one asks the account system): the phone of a known uid, else null. */
    public static String phoneOf(long uid) {
        String account = knownAccount != null && knownUid == uid ? knownAccount : null;
        for (Map.Entry<String, String[]> e : accounts.entrySet()) {
            if (account == null && e.getValue()[1].equals(String.valueOf(uid))) {
                account = e.getKey();
            }
        }
        return account == null ? null : account.replaceFirst("^(0086|\\+86)", "");
    }

    /** {password, uid} of the account, the test's first; null when unknown. */
    private static String[] account(String account) {
        if (account != null && account.equals(knownAccount)) {
            return new String[]{knownPassword, String.valueOf(knownUid)};
        }
        return account == null ? null : accounts.get(account);
    }

    /** The resCode and resDesc of a password sign-in that the account system answers with a further verification step. */
    public static final int NEXT_VERIFY = 3;
    public static final String NEXT_VERIFY_DESC = "需要二次验证";

    private static volatile String nextVerifyAccount;

    /** Tests only: the account (as the app sends it) whose password sign-in is answered with onNext; null: none. */
    public static void setNextVerify(String account) {
        nextVerifyAccount = account;
    }

    private static volatile String smsCode;
    private static volatile long registerUid;

    /** Tests only: the SMS code sent to any phone, and the uid that a registration with it gets; null: codes are made and logged. */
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

    /** The one-time password of the signed-in account: empty while no one has signed in. */
    public byte[] getOtp(String context) {
        return signedInUid == 0 ? new byte[0] : ("otp-" + signedInUid).getBytes(StandardCharsets.UTF_8);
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
        if (callback != null && phoneOf(uid) != null) {
            signedInUid = uid;
            YYInfo info = new YYInfo();
            info.mUid = uid;
            post(() -> callback.onSuccess(requestId, info));
        } else if (callback != null) {
            post(() -> callback.onFail(requestId, FAIL_UNAVAILABLE, FAIL_UNAVAILABLE, FAIL_DESC));
        }
        return requestId;
    }

    public int passwordLogin(String account, String password, String extra, IPasswordLoginCallback callback) {
        int requestId = requestIds.incrementAndGet();
        String[] known = account(account);
        if (callback != null && account != null && account.equals(nextVerifyAccount)) {
            post(() -> callback.onNext(requestId, NEXT_VERIFY, NEXT_VERIFY_DESC, new NextVerify()));
        } else if (callback != null && known != null && known[0].equals(password)) {
            signedInUid = Long.parseLong(known[1]);
            YYInfo info = new YYInfo();
            info.mUid = signedInUid;
            post(() -> callback.onSuccess(requestId, info));
        } else if (callback != null) {
            post(() -> callback.onFail(requestId, WRONG_PASSWORD, WRONG_PASSWORD, WRONG_PASSWORD_DESC));
        }
        return requestId;
    }

    public int registerByVerifyCode(String phone, String verifyCode, String password, String extra,
                                    IAuthInfoCallBack callback) {
        int requestId = requestIds.incrementAndGet();
        String sent = smsCode != null ? smsCode : sentCodes.get(phone);
        if (callback != null && sent != null && sent.equals(verifyCode)) {
            long uid = smsCode != null ? registerUid : newUids.incrementAndGet();
            accounts.put(phone, new String[]{password, String.valueOf(uid)});
            signedInUid = uid;
            YYInfo info = new YYInfo();
            info.mUid = uid;
            post(() -> callback.onSuccess(requestId, info));
        } else if (callback != null) {
            post(() -> callback.onFail(requestId, WRONG_CODE, WRONG_CODE, WRONG_CODE_DESC));
        }
        return requestId;
    }

    public int getSmsWithBusiType(String phone, String countryCode, String smsType, int busiType, String extraIn,
                                  String extra, IGetCodeCallback callback) {
        int requestId = requestIds.incrementAndGet();
        if (smsCode == null) {
            String code = String.format(java.util.Locale.US, "%06d", new Random().nextInt(1000000));
            sentCodes.put(phone, code);
            android.util.Log.i("AuthCore", "SMS code sent to " + phone + ": " + code);
        }
        if (callback != null) {
            post(() -> callback.onSuccess(requestId));
        }
        return requestId;
    }

    public void logout(boolean clearCredit) {
    }
}
