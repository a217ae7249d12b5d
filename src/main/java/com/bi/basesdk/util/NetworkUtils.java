/*
 * Reports connectivity from ConnectivityManager's active network. After initNetworkState registers
 * a receiver, each connectivity broadcast posts two Sly events. The events are built by comparing
 * the new reading with the static lastConnected and lastType, which are updated under the class
 * lock. No events are posted until initNetworkState has run, and later calls to it do nothing.
 */
package com.bi.basesdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bi.basesdk.netmonitor.NetStateChangeEvent;
import com.bi.basesdk.netmonitor.NetworkStateEvent;

import tv.athena.core.sly.Sly;
import tv.athena.util.RuntimeInfo;

/**
 * Network state of the device, and the monitor that posts its changes on Sly.
 */
public final class NetworkUtils {

    /**
     * Non-null once monitoring has started; initNetworkState checks it so only one receiver is
     * registered.
     */
    private static BroadcastReceiver receiver;
    private static boolean lastConnected;
    /**
     * -1 means no connected network; otherwise it holds a ConnectivityManager TYPE_ value.
     */
    private static int lastType = -1;

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable() {
        // Relies on RuntimeInfo.sAppContext being set before this is called.
        return isNetworkAvailable(RuntimeInfo.sAppContext);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Starts watching connectivity (once): every change posts a {@link NetworkStateEvent} and a
     * {@link NetStateChangeEvent}.
     */
    public static synchronized void initNetworkState(Context context) {
        if (receiver != null) {
            return;
        }
        // The application context is used so the receiver is not tied to the lifetime of the
        // context passed in.
        final Context appContext = context.getApplicationContext();
        NetworkInfo info = activeNetwork(appContext);
        lastConnected = info != null && info.isConnected();
        // getType is read only when connected, which guarantees info is non-null.
        lastType = lastConnected ? info.getType() : -1;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Uses the captured application context rather than the receiver's argument.
                onConnectivityChanged(appContext);
            }
        };
        appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void onConnectivityChanged(Context context) {
        NetworkInfo info = activeNetwork(context);
        boolean connected = info != null && info.isConnected();
        int type = connected ? info.getType() : -1;
        boolean stateChanged;
        boolean typeChanged;
        // The compare and the update happen as one step under the same lock as initNetworkState,
        // so two readings cannot interleave.
        synchronized (NetworkUtils.class) {
            stateChanged = connected != lastConnected;
            typeChanged = type != lastType;
            lastConnected = connected;
            lastType = type;
        }
        // Both events are posted on every broadcast, even when neither flag changed. Example:
        // Wi-Fi to mobile keeps connected true while the type goes from TYPE_WIFI to TYPE_MOBILE,
        // so stateChanged is false and typeChanged is true.
        Sly.Companion.postMessage(new NetworkStateEvent(connected, type));
        Sly.Companion.postMessage(new NetStateChangeEvent(connected, type == ConnectivityManager.TYPE_WIFI,
                stateChanged, typeChanged));
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and callers treat
        // that as disconnected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
