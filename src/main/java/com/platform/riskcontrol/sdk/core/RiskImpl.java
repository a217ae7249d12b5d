/*
 * Runs a risk-control SDK as a lazily built singleton that shows verification challenges and
 * forwards device-id and risk-check calls to AntiFraud. Challenge JSON from callers or pushed RPC
 * messages is parsed into ChallengeInfo, throttled per key (prefix plus suffix) through
 * lastChallengeTimes, and queued in pendingRecords. showVerifyViewWithInfoString launches a
 * challenge only when the queue is empty; otherwise the record waits. When the launched screen
 * returns through resultReceiver, the matching callback is called, the outcome is reported, the
 * record is removed and the queue head is launched. init must run after getInstance and before the
 * AntiFraud-backed calls, which throw UnInitException until then.
 */
package com.platform.riskcontrol.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.irpcservice.IRPCService;
import com.irpcservice.MessageExtra;
import com.irpcservice.MessageHeader;
import com.irpcservice.MessagePayload;
import com.platform.riskcontrol.sdk.core.anti.AntiFraud;
import com.platform.riskcontrol.sdk.core.anti.OnDeviceIdUpdatedListener;
import com.platform.riskcontrol.sdk.core.anti.TaskExecutor;
import com.platform.riskcontrol.sdk.core.common.IRLogDelegate;
import com.platform.riskcontrol.sdk.core.net.NetworkReceiver;
import com.platform.riskcontrol.sdk.core.report.IRiskBaseReporter;
import com.platform.riskcontrol.sdk.core.report.IRiskReport;
import com.platform.riskcontrol.sdk.core.report.ReportAdapter;
import com.platform.riskcontrol.sdk.core.report.ReportHelper;
import com.platform.riskcontrol.sdk.core.report.ReportSettings;
import com.platform.riskcontrol.sdk.core.ui.H5Activity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import k5.ChallengeInfo;
import k5.ChallengeRecord;

import l5.RiskLog;

import m5.RiskConstants;

import o5.ChallengeParser;
import o5.VerifyRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RiskImpl implements IRisk {
    public Context context;
    public RiskConfig config;
    public IRLogDelegate logDelegate = null;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile IRisk instance = null;
    protected NetworkReceiver networkReceiver = null;
    @Nullable
    private IRPCService rpcService;
    private IRiskReport riskReport;
    private AntiFraud antiFraud;


    /**
     * FIFO of accepted challenges; index 0 is the next one to launch once the current result
     * arrives. Vector locks each single call, but check-then-act sequences such as size() then
     * get(0) are not atomic together.
     */
    private Vector<ChallengeRecord> pendingRecords = new Vector<>();
    /**
     * Keyed by prefix plus suffix and holding the time the key was last accepted; the entry is
     * removed when a result arrives or the record is dropped, so a finished key can be challenged
     * again at once.
     */
    private ConcurrentHashMap<String, Long> lastChallengeTimes = new ConcurrentHashMap<>();    //防止60秒内多次调用验证
    /**
     * In milliseconds and compared with a strict greater-than: a key accepted at t=0 is refused at
     * t=30000 and at t=60000, and accepted again at t=60001.
     */
    private static long CHALLENGE_INTERVAL = 60000;
    /**
     * Filled in initReporter from the external reporter and otherwise left empty; sent in every
     * report and as hdid in getDefaultExt.
     */
    private String deviceId = "";

    /**
     * challege回调结果处理
     */
    private ResultReceiver resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        // The Handler is built on the main Looper, so this callback, the queue edits and the next
        // launch all run on the main thread.
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            int responeCode = resultData.getInt(RiskConstants.Keys.RESPONSE_CODE);
            resultData.getString(RiskConstants.Keys.VERIFY_MESSAGE);
            String verifyCode = resultData.getString(RiskConstants.Keys.VERIFY_RESULT);
            String riskKey = resultData.getString(RiskConstants.Keys.RISK_KEY);
            // Clearing the throttle entry before anything else lets the caller start the same key
            // again straight after this result.
            if (riskKey != null && lastChallengeTimes != null) {
                lastChallengeTimes.remove(riskKey);
            }
            // findRecord returns the first record with this key, so if a key was queued twice
            // after the 60-second window, the older record is answered first.
            ChallengeRecord riskInfo = findRecord(riskKey, pendingRecords);
            if (riskInfo != null) {
                IVerifyResult<String> callback = riskInfo.callback;

                RiskLog.error("RiskImpl",  "onReceiveResult----verifycode:%s---responeCode:%d",verifyCode, responeCode);
                // The caller hears the result before the report is built, so a failure while
                // reporting can't hold back the callback.
                callback.onVerifyResult(verifyCode, responeCode);

                int requestCode = resultData.getInt(RiskConstants.Keys.SUB_CODE);
                int _usedTime = resultData.getInt(RiskConstants.Keys.RETRY_COUNT);
                long _beginTime = resultData.getLong(RiskConstants.Keys.TIMESTAMP);
                String _verifyMsg = resultData.getString(RiskConstants.Keys.PARAM1);
                String _alignMsg = resultData.getString(RiskConstants.Keys.PARAM2);
                String _extInfo = resultData.getString(RiskConstants.Keys.PARAM3);
                String _challengeId = resultData.getString(RiskConstants.Keys.PARAM4);
                String _action = resultData.getString(RiskConstants.Keys.PARAM5);

                // The record stores only the raw JSON, so the challenge is parsed again here to
                // get the fields the report needs.
                ChallengeInfo challengeInfo = buildChallengeInfo(riskInfo.info, riskInfo.callback);
                if(challengeInfo != null && config != null){
                    challengeInfo.appId = config.getAppId();
                }
                ReportHelper.report(challengeInfo,responeCode, "",requestCode,_usedTime,_beginTime,resultCode,deviceId,_verifyMsg,_alignMsg,_extInfo,_challengeId,_action,riskReport);

                // Removing the answered record is what makes get(0) below point at the next
                // waiting challenge.
                pendingRecords.remove(riskInfo);
            } else {
                RiskLog.warn("RiskImpl", "onReceiveResult ---- riskInfo = null" + "---riskKey:" + riskKey);
            }

            //阶段2：发生下一个challenge
            if (pendingRecords.size() > 0) {
                ChallengeRecord riskInfoNext = pendingRecords.get(0);
                if (riskInfoNext != null) {
                    ChallengeInfo challengeInfo = buildChallengeInfo(riskInfoNext.info, riskInfoNext.callback);
                    // The next launch uses the field context and this same receiver, so its result
                    // also returns here.
                    sendChallenge(context, challengeInfo, resultReceiver);
                }
            }
        }
    };


    /**
     * Parses the JSON, applies the per-key throttle and queues a record; returns the parsed
     * challenge when queued and null otherwise. Unparseable JSON gives the callback -3; a key seen
     * within CHALLENGE_INTERVAL gives -4 and is reported with fixed values.
     */
    private ChallengeInfo addChallenge(String challengeJsonInfo, IVerifyResult<String> verifyCallBack) {
        ChallengeInfo challengeInfo = buildChallengeInfo(challengeJsonInfo, verifyCallBack);
        RiskLog.debug("RiskImpl", "challengeJsonInfo:" + challengeInfo);
        if (challengeInfo == null || verifyCallBack == null) {
            verifyCallBack.onVerifyResult("", -3);
            return null;
        }
        // The pair prefix plus suffix identifies a challenge everywhere: throttle map, record
        // lookup and the RISK_KEY extra read back in onReceiveResult.
        String riskKey = challengeInfo.prefix + challengeInfo.suffix;
        ChallengeRecord record = new ChallengeRecord();
        record.key = challengeInfo.prefix + challengeInfo.suffix;
        record.info = challengeJsonInfo;
        record.callback = verifyCallBack;
        // A first-time key is timestamped and queued with no interval check.
        if (!lastChallengeTimes.containsKey(riskKey)) {
            lastChallengeTimes.put(riskKey, System.currentTimeMillis());
            pendingRecords.add(record);
        } else {
            long lastTime = lastChallengeTimes.get(riskKey);
            long thisTime = System.currentTimeMillis();
            if (thisTime - lastTime > CHALLENGE_INTERVAL) {
                lastChallengeTimes.put(riskKey, thisTime);
                pendingRecords.add(record);
            } else {
                verifyCallBack.onVerifyResult("", -4);
                if(config != null){
                    challengeInfo.appId = config.getAppId();
                }
                // A refused duplicate never reaches the screen, so its report carries zeroed
                // timings, -2 as result code and the fixed message strings.
                ReportHelper.report(challengeInfo,-4, "this metods already challenged!", 0, 0,0, -2,deviceId,"0","beforeload","","","",riskReport);
                return null;
            }
        }
        return challengeInfo;
    }


    /**
     * Double-checked locking: the outer check skips the lock once built, the inner one stops two
     * threads each creating an instance.
     */
    public static IRisk getInstance() {
        if (instance == null) {
            synchronized (RiskImpl.class) {
                if (instance == null) {
                    instance = new RiskImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(RiskConfig config) {
        if (instance != null) {
            synchronized (RiskImpl.class) {
                this.config = config;
                this.context = config.getContext();
                this.rpcService = config.getRpcService();
                initLogDelegate(config);
                registerNetworkReceiver();
                initReporter(config);
                if (config.isPushEnabled()) {
                    registerPushListener();
                }
                initAntiFraud(config);
            }
        }
    }


    /**
     * 现在发生challenge请求
     */
    public void sendChallengeNow(Context context, String challengeJsonInfo, ResultReceiver resultReceiver, IVerifyResult<String> verifyCallBack) {
        // Queues and launches in one step; a null result from addChallenge means the callback
        // already got -3 or -4.
        ChallengeInfo challengeInfo = addChallenge(challengeJsonInfo, verifyCallBack);
        if (challengeInfo != null) {
            sendChallenge(context, challengeInfo, resultReceiver);
        }
    }

    @Override
    public void setChannelType(int channelType) {
        // Only channel type 1 hands the RPC service to AntiFraud; any other value passes null. The
        // call is ignored before init.
        if (antiFraud != null) {
            if (channelType == 1) {
                antiFraud.setRpcService(rpcService);
            } else {
                antiFraud.setRpcService(null);
            }
        }
    }

    @Override
    public void setTestEnv(boolean isTestEnv) {
        if (antiFraud != null) {
            antiFraud.setTestEnv(isTestEnv);
        }
    }

    @Override
    public void showVerifyViewWithInfoString(String challengeJsonInfo, IVerifyResult<String> verifyCallBack) {
        // Empty or null JSON is answered at once with -3 and never touches the queue or throttle.
        if (challengeJsonInfo == null || challengeJsonInfo.equals("")) {
            verifyCallBack.onVerifyResult("", -3);
            return;
        }
        // A non-empty queue means an earlier challenge is still waiting for its result, so this
        // one is only queued; onReceiveResult or dropChallenge launches it later.
        if (pendingRecords.size() > 0) {    //加入等待队列
            RiskLog.debug("RiskImpl","showVerifyViewWithInfoString----addInfoToList:"+ challengeJsonInfo);
            addChallenge(challengeJsonInfo, verifyCallBack);
        } else {                              //加入并发送
            RiskLog.debug("RiskImpl","showVerifyViewWithInfoString----addInfoToListAndSend:"+ challengeJsonInfo);
            sendChallengeNow(context, challengeJsonInfo, resultReceiver, verifyCallBack);
        }
    }


    /**
     * Fails fast with UnInitException when init has not built AntiFraud.
     */
    private void checkRisk(@NonNull String token, @NonNull String scene, long timeout, byte[] exts, int callBackSDKId, int sourceType) {
        if (antiFraud == null) {
            throw new UnInitException();
        }
        antiFraud.check(token, scene, timeout, exts, callBackSDKId, sourceType);
    }


    public void sendChallenge(Context context, ChallengeInfo challengeInfo, ResultReceiver receiver) {
        // Empty content launches nothing; its record is dropped and its callback gets -3.
        if (challengeInfo.content == null || TextUtils.isEmpty(challengeInfo.content)) {
            dropChallenge(context, challengeInfo, receiver);
            return;
        }
        // The mode check comes first, so an "h5" mode wins over a "native" channel; if neither
        // matches, the record is dropped like empty content.
        if (challengeInfo.mode.equals("h5")) {
            if (context == null) {
                RiskLog.warn("RiskImpl", "sendChallenge-----sAppContext == null");
            }
            startChallengeActivity(context, RiskConstants.ChallengeType.H5, receiver, challengeInfo.challengeId, challengeInfo.content,
                    challengeInfo.prefix, challengeInfo.suffix, challengeInfo.flags);
        } else if (challengeInfo.channel.equals("native")) {
            startChallengeActivity(context, RiskConstants.ChallengeType.NATIVE, receiver, challengeInfo.challengeId, challengeInfo.content,
                    challengeInfo.prefix, challengeInfo.suffix, challengeInfo.flags);
        } else {
            dropChallenge(context, challengeInfo, receiver);
        }

    }

    /**
     * Only a queued record is answered: with no match, nothing is called back. Otherwise the key
     * is freed from the throttle, the callback gets -3, and the new queue head is sent; because
     * sendChallenge may drop again, a run of unusable records is cleared one by one until one
     * launches or the queue empties.
     */
    private void dropChallenge(Context context, ChallengeInfo challengeInfo, ResultReceiver receiver) {
        String riskKey = challengeInfo.prefix + challengeInfo.suffix;
        ChallengeRecord record = findRecord(riskKey, pendingRecords);
        if (record == null) {
            return;
        }
        lastChallengeTimes.remove(riskKey);
        pendingRecords.remove(record);
        record.callback.onVerifyResult("", -3);
        if (pendingRecords.size() > 0) {
            ChallengeRecord next = pendingRecords.get(0);
            sendChallenge(context, buildChallengeInfo(next.info, next.callback), receiver);
        }
    }

    private void updateDeviceId(@NonNull String bizId, long timeout, int sourceType, @Nullable OnDeviceIdUpdatedListener onDeviceIdUpdatedListener) {
        if (antiFraud == null) {
            throw new UnInitException();
        }
        // The lambda is set on AntiFraud before the update starts so the new id reaches this
        // caller's listener; a null listener is allowed and just skipped.
        antiFraud.setOnDeviceIdUpdated((deviceId) -> {
            notifyDeviceIdUpdated(onDeviceIdUpdatedListener, deviceId);
        });
        antiFraud.updateDeviceId(timeout, bizId, sourceType);

    }

    private static void notifyDeviceIdUpdated(OnDeviceIdUpdatedListener onDeviceIdUpdatedListener, String deviceId) {
        if (onDeviceIdUpdatedListener != null) {
            onDeviceIdUpdatedListener.onDeviceIdUpdated(deviceId);
        }
    }

    @Override
    @Nullable
    public String getRiskDeviceId() {
        // Thrown before init; returns whatever id AntiFraud holds and may be null.
        if (antiFraud == null) {
            throw new UnInitException();
        }
        return antiFraud.getDeviceId();
    }

    @Override
    public Map<String, String> getDefaultExt() {
        // Builds one JSON string with the SDK version and deviceId; with no external reporter hdid
        // is the empty string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("riskSDKVer", "2.0.8.0-cn");
            jsonObject.putOpt("hdid", deviceId);// 外部传入手机Hidoid
        } catch (JSONException e) {
            e.printStackTrace();
            RiskLog.warn("RiskImpl", "getDefaultExt error:" + e.getMessage());
        }
        String riskmp_ext = jsonObject.toString();
        Map<String, String> riskExtMap = new HashMap<>();
        // The returned map has exactly one entry, riskmp_ext, whose value is that JSON text.
        riskExtMap.put("riskmp_ext", riskmp_ext);
        RiskLog.debug("RiskImpl", "riskmp_ext:" + riskmp_ext);
        return riskExtMap;
    }

    //分析出Challenge对象{@link ChallengeInfo}
    private ChallengeInfo buildChallengeInfo(String jsonContent, IVerifyResult<String> verifyCallBack) {
        // A new parser runs on each call; callers treat a null result as an unparseable challenge.
        return new ChallengeParser(jsonContent, verifyCallBack).challengeInfo;
    }

    private void initLogDelegate(RiskConfig config) {
        // A null delegate leaves RiskLog as it was; either way the outcome is logged.
        logDelegate = config.getLogDelegate();
        if (logDelegate != null) {
            RiskLog.warn("RiskImpl", "iRLogDelegate != null");
            RiskLog.setDelegate(logDelegate);
        } else {
            RiskLog.warn("RiskImpl", "iRLogDelegate == null");
        }
    }

    private void startChallengeActivity(Context context, String mode, ResultReceiver receiver,
                                        String id, String challengeJsonInfo, String prefix, String suffix, int flags) {
        // The key sent as RISK_KEY is what onReceiveResult and dropChallenge use to find the
        // record again.
        final String riskKey = prefix + suffix;
        Intent startIntent = new Intent(context, H5Activity.class);
        startIntent.putExtra(RiskConstants.Keys.RECEIVER, receiver);
        startIntent.putExtra(RiskConstants.Keys.CHALLENGE_ID, id);
        startIntent.putExtra(RiskConstants.Keys.CHALLENGE_CONTENT, challengeJsonInfo);
        startIntent.putExtra(RiskConstants.Keys.RISK_KEY, riskKey);
        startIntent.putExtra(RiskConstants.Keys.CHALLENGE_FLAGS, flags);
        // NEW_TASK lets the activity start from a non-activity context, such as the one taken from
        // the config.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startIntent);
    }


    private void initReporter(RiskConfig config) {
        IRiskBaseReporter externalReporter = config.getReporter();
        if (externalReporter != null) {
            // The device id comes from the external reporter only; without one deviceId stays
            // empty.
            deviceId = externalReporter.getHidoDeviceId(context);
        }

        // ReportAdapter is built even when the external reporter is null.
        riskReport = new ReportAdapter(externalReporter);

        // Global report settings are static, so these values apply to every report from this
        // process.
        ReportSettings.Global.protocolVersion = 2;
        ReportSettings.Global.osInfo = "Android" + Build.VERSION.RELEASE;
        ReportSettings.Initializer.init(context);
        // A null user id leaves any earlier ReportSettings value in place.
        if (config.getUserId() != null) {
            ReportSettings.Global.userId = config.getUserId();
        }
    }

    private void registerNetworkReceiver() {
        networkReceiver = new NetworkReceiver(context);
        networkReceiver.start();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered for connectivity changes on the config context right after
        // start().
        context.registerReceiver(networkReceiver, filter);
    }

    private void initAntiFraud(RiskConfig config) {
        // Uses the RPC service set in init; setChannelType can later swap it for null.
        antiFraud = new AntiFraud(context, config.getAppId(), config.getAppKey(), config.getReporter());
        antiFraud.setRpcService(rpcService);
    }

    private ChallengeRecord findRecord(String riskKey, Vector<ChallengeRecord> list) {
        // Linear scan returning the first key match; a null riskKey matches nothing because
        // equals(null) is false.
        for (ChallengeRecord o : list) {
            if (o.key.equals(riskKey)) {
                return o;
            }
        }
        return null;
    }

    private void registerPushListener() {
        // Push challenges arrive over the RPC service, so enabling push without one fails here
        // with this message.
        Objects.requireNonNull(rpcService, "PushRisk need RpcService");
        rpcService.addMessageListener(new IRPCService.MessageListener() {
            @Override
            public void onRecv(MessageHeader header, MessagePayload payload) {
                // Only messages whose module is riskmp and command is challenge are handled; all
                // others are ignored.
                boolean isMatched = ("riskmp".equals(header.getModule())
                        && "challenge".equals(header.getCommand()));
                if (isMatched) {
                    try {
                        // No caller waits for a pushed challenge, so its result is only logged.
                        IVerifyResult<String> callback = new IVerifyResult<String>() {
                            @Override
                            public void onVerifyResult(String result, int code) {
                                RiskLog.debug("RiskImpl", "PushRisk----onVerifyResult:" + result + "，code:" + code);
                            }
                        };
                        // A missing payload body surfaces as NullPointerException, which is caught
                        // below along with the encoding error.
                        String info = new String(payload.getBody().getData(), "UTF-8");
                        VerifyRequest request = new VerifyRequest(info, callback);
                        // Goes through the same queue and throttle as caller-made challenges.
                        showVerifyViewWithInfoString(request.info, callback);
                    } catch (UnsupportedEncodingException | NullPointerException e) {
                        RiskLog.warn("RiskImpl", "PushRisk----UnsupportedEncodingException:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            // These two receive overloads ignore their messages; only the header-and-payload form
            // is handled.
            @Override
            public void onRecv(MessageHeader header, String content, MessagePayload payload) {

            }

            @Override
            public void onRecv(MessageHeader header, MessageExtra extra, MessagePayload payload) {

            }
        });
    }

    @Override
    public void doRiskCheck(@NonNull String token, @NonNull String scene, long timeout, byte[] ext, int sourceType) {
        // Passes 0 as callBackSDKId; UnInitException propagates to the caller before init.
        checkRisk(token, scene, timeout, ext, 0, sourceType);
    }


    @Override
    public RiskConfig getRiskConfig() {
        return config;
    }

    @Override
    public void getRiskDeviceIdAsync(@NonNull IGetRiskDeviceId listener) {
        // Runs on the TaskExecutor thread, so before init the UnInitException is thrown there and
        // the listener is never called.
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String riskDeviceId = getRiskDeviceId();
                listener.onGetRiskDeviceId(riskDeviceId);
            }
        });
    }

    @Override
    public void updateRiskDeviceId(@NonNull String token, long timeout, @Nullable OnDeviceIdUpdatedListener onDeviceIdUpdatedListener) {
        // Passes sourceType 0 and delegates to updateDeviceId.
        updateDeviceId(token, timeout, 0, onDeviceIdUpdatedListener);
    }

    public static interface IGetRiskDeviceId {
        /**
         * Called on the TaskExecutor thread, and riskDeviceId may be null.
         */
        @Nullable
        void onGetRiskDeviceId(String riskDeviceId);
    }

    class UnInitException extends RuntimeException {
        /**
         * Thrown by every AntiFraud-backed call made before init has created AntiFraud.
         */
        public UnInitException() {
            super("Please init RiskImpl first!!!");
        }
    }


}
