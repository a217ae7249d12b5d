// Replacement for the funbox utils library, written from its callers: the kind of the current network connection.
package com.funbox.lang.utils;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
    public enum NetType {
        NULL,
        WIFI,
        MOBILE
    }

    /** NULL without a connection, MOBILE on a cellular one, WIFI on any other (Wi-Fi, Ethernet). */
    public static NetType getNetType() {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            return NetType.NULL;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return NetType.NULL;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NetType.MOBILE : NetType.WIFI;
    }
}
