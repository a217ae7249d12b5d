package com.duowan.bi.proto;

import android.os.Build;

import com.duowan.bi.proto.request.ReportEventCall;

/**
 * Reports the device as the event "DeviceStat": "maker,model,Android version,API level".
 */
public class DeviceStatReporter {

    public static void report() {
        ReportEventCall.reportEventWithContent("DeviceStat",
                Build.MANUFACTURER + "," + Build.MODEL + "," + Build.VERSION.RELEASE + "," + Build.VERSION.SDK_INT);
    }
}
