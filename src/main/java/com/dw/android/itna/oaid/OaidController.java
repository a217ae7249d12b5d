/*
 * Fetches the device OAID through the MdidSdkHelper SDK and hands the outcome to waiting
 * callbacks. The single enum instance forwards every call to one OaidHelper, which holds the
 * shared state: the identifier, an initialized flag and a list of pending listeners. initAsync
 * queues its listener, skips devices rejected by ignore(), then starts a 20-second timeout thread
 * and the SDK. The SDK callback, an init error or the timeout then reports to the queued
 * listeners, and the list is cleared after each report. isLoaded() and oaid() read the stored
 * result and can be polled at any time.
 */
package com.dw.android.itna.oaid;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.dw.android.itna.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

public enum  OaidController {

    INSTANCE;


    private OaidController() {
        this.oaidHelper = new OaidHelper();
    }

    /**
     * True means the OAID lookup is skipped: every device below API 28 (P), plus samsung and yufly
     * at any level and vivo up to API 28. If the manufacturer is null, trim() throws, mf stays
     * null and only the API check applies; for example, a vivo on API 29 gets false.
     */
    public static boolean ignore(Context context) {
        String mf = null;
        try {
            mf = Build.MANUFACTURER;
            mf = mf.trim();
            mf = mf.toLowerCase();
        } catch(Throwable e) {
            e.printStackTrace();
        }
        if (mf != null &&
                (mf.equals("samsung") || mf.equals("yufly") || (mf.equals("vivo") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P))) {
            return true;
        }

        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.P);
    }

    private OaidHelper oaidHelper;

    public void addListener(final OaidInitListener listener) {
        oaidHelper.addListener(listener);
    }

    public void initOaidAsyn(final Context context, final OaidInitListener listener) {
        oaidHelper.initAsync(context, listener);
    }

    public boolean isLoaded() {
        return oaidHelper.isLoaded();
    }

    public String oaid() {
        return oaidHelper.getOaid();
    }


    public interface OaidInitListener {
        public void initFinish(boolean isSucc, String oaid, String msg);
    }

    private static final class OaidHelper {
        /**
         * Starts empty rather than null, while getOaid() still maps null to empty because onResult
         * can store a null value passed in by the SDK.
         */
        private volatile String oaid = "";

        /**
         * Set by the first onResult or by the ignore() path, and never reset afterwards.
         */
        private volatile boolean initialized;
        /**
         * Start time in whole seconds since the epoch, recorded just before the timeout and the
         * SDK start.
         */
        private volatile int initStartTime;
        /**
         * Every access happens inside a synchronized method, so the helper's monitor guards this
         * list.
         */
        private List<OaidInitListener> listeners = new ArrayList<>();

        /**
         * The first call records its result even when it is a failure with an empty id. Later
         * calls only fill in a non-empty id when none is stored yet, so a late success can replace
         * an earlier failure. Listeners are notified in finally either way, and success is
         * reported only when this call's id is non-empty; for example, onResult(true, "", ...)
         * notifies with isSucc false.
         */
        private synchronized void onResult(boolean isSucc, String oaid, String error) {
            try {
                if (initialized) {
                    if (isSucc) {
                        if ((this.oaid == null || this.oaid.isEmpty() ) && oaid != null && !oaid.isEmpty()) {
                            this.oaid = oaid;
                        }
                    }
                } else {
                    if (error != null && (!error.isEmpty())) {
                        Log.e("OAID", error);
                    }
                    initialized = true;
                    this.oaid = oaid;
                }
            } catch(Throwable e) {
                ErrorReporter.report(e);
            } finally {
                notifyListeners(isSucc && oaid != null && !oaid.isEmpty(), oaid, error);
            }
        }

        /**
         * Each queued listener is called once and the list is then emptied, so no listener gets
         * two reports; a throwing listener is reported and does not stop the others.
         */
        private synchronized void notifyListeners(boolean isSucc, String oaid, String msg) {
            for(OaidInitListener listener: listeners) {
                try {
                    listener.initFinish(isSucc, oaid, msg);
                } catch(Throwable e) {
                    ErrorReporter.report(e);
                }
            }
            listeners.clear();
        }

        /**
         * Runs on its own thread so the 20-second wait does not block the caller of initAsync. It
         * reports failure only if no result has arrived, and it does not set initialized, so a
         * later SDK result is still stored and goes to any listeners added since.
         */
        private void startTimeout() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //只等待20秒
                        Thread.sleep(20000);
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                    if (initialized) {
                        return;
                    }
                    notifyListeners(false, "", "获取OAID超时");
                }
            }).start();
        }

        /**
         * Once the helper is initialized, the listener is neither stored nor called.
         */
        public synchronized void addListener(OaidInitListener listener) {
            if (initialized) {
                if (oaid != null && !oaid.isEmpty()) {
                }
                return;
            }
            listeners.add(listener);
        }

        public void initAsync(final Context context, final OaidInitListener listener) {
            try {
                // The listener is queued before the checks so that the ignore path and any later
                // result reach it; if the helper is already initialized, it is dropped instead.
                addListener(listener);
                if (initialized) {
                    return;
                }

                if (ignore(context)) {
                    initialized = true;
                    notifyListeners(false, "", "ignore sjm");
                    return;
                }

                initStartTime = (int)(System.currentTimeMillis() / 1000L);

                // The timeout starts before the SDK call, so it still fires if InitSdk or its
                // callback never completes.
                startTimeout();
                int errorType = initSdk(context);

                // InitSdk 返回码
                if (errorType == 1008612){
                    throw new Exception("不支持的设备");
                }else if (errorType == 1008613){
                    throw new Exception("加载配置文件出错");
                }else if (errorType == 1008611){
                    throw new Exception("不支持的设备厂商");
                }else if (errorType == 1008614){
                    // 此返回码不视为错误
                } else if (errorType == 1008615) {
                    throw new Exception("反射调用出错");
                }

            } catch(Throwable e) {
                // If this is the first result, it marks the helper initialized with an empty id.
                onResult(false, "", e.getMessage());
            }
        }

        /**
         * A null supplier, or any exception while reading the id, reports a failure with an empty
         * id; otherwise the SDK's value is passed on as a success, even if it is empty.
         */
        private int initSdk(final Context context) {
            return MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {

                @Override
                public void OnSupport(boolean isSupport, IdSupplier _supplier) {
                    try {
                        if (_supplier == null) {
                            onResult(false, "", "获取OAID失败");
                            return;
                        }

                        String oaid = _supplier.getOAID();

                        onResult(true, oaid, "succ");
                    } catch(Throwable e) {
                        ErrorReporter.report(e);
                        onResult(false, "", "获取OAID失败");
                    }
                }
            });
        }

        public String getOaid() {
            return oaid == null ? "" : oaid;
        }

        public boolean isLoaded() {
            return initialized;
        }
    }
}
