/*
 * Starts the ad SDK once per process and hands out its ad manager afterwards. init builds a
 * configuration from the app name and the channel meta-data, passes it to TTAdSdk.init, then sets
 * a static flag. getAdManager throws a RuntimeException until that flag is set, so init must be
 * called first. The custom controller turns down location, phone state, IMEI and OAID, and allows
 * Wi-Fi state and external writes.
 */
package com.duowan.bi.ad.toutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTLocation;
import com.duowan.bi.ad.R;
import com.duowan.bi.ad.ChannelConfig;

public class ToutiaoAdHelper {

    /**
     * Set only after TTAdSdk.init returns, so if init throws, the flag stays false and
     * getAdManager keeps refusing.
     */
    private static boolean initialized;

    public static TTAdManager getAdManager() {
        if (initialized) {
            return TTAdSdk.getAdManager();
        } else {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
    }

    /**
     * Later calls do nothing, so the context from the first call is the one that counts.
     */
    private static void initSdk(Context context) {
        if (!initialized) {
            TTAdSdk.init(context, buildConfig(context));
            initialized = true;
        }
    }

    public static void init(Context context) {
        initSdk(context);
    }

    private static TTAdConfig buildConfig(Context context) {
        String tagValue = ChannelConfig.INSTANCE.getMetaData(context, "UMENG_CHANNEL");
        // The computed network type is passed to the builder
        int[] directDownloadNetworkType = new int[0];
        // Only the "vivo" channel gets the one-element array {4}. For "huawei", any other value or
        // null, the array stays empty, and the huawei test never changes the result.
        if (!"huawei".equals(tagValue) && "vivo".equals(tagValue)) {
            directDownloadNetworkType = new int[1];
            directDownloadNetworkType[0] = 4;
        }
        // Asks for asynchronous initialization with multi-process support off, and sets the debug
        // flag to false.
        return new TTAdConfig.Builder()
                .appId("5002615")
                .useTextureView(true)
                .appName(context.getString(R.string.app_name))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(false)
                .directDownloadNetworkType(directDownloadNetworkType)
                .asyncInit(true)
                .supportMultiProcess(false)
                .customController(new TTCustomController() {
                @Override
                public boolean isCanUseLocation() {
                    return false;
                }

                @Override
                public TTLocation getTTLocation() {
                    return null;
                }

                @Override
                public boolean isCanUsePhoneState() {
                    return false;
                }

                @Override
                public String getDevImei() {
                    return null;
                }

                @Override
                public boolean isCanUseWifiState() {
                    return true;
                }

                @Override
                public String getDevOaid() {
                    return null;
                }

                @Override
                public boolean isCanUseWriteExternal() {
                    return true;
                }
            })
            .build();
    }
}
