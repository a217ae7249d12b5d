// Replacement for the tv.athena network helper (not served), written from its callers.
package tv.athena.util

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

object NetworkUtils {
    /** Whether a connected network is there. */
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean = getNetworkType(context) != 0

    /** 0: no network, 1: Wi-Fi, 2: 2G, 3: 3G, 4: 4G, 5: another connection. */
    @JvmStatic
    fun getNetworkType(context: Context): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return 0
        @Suppress("DEPRECATION")
        val info = manager.activeNetworkInfo
        if (info == null || !info.isConnected) {
            return 0
        }
        @Suppress("DEPRECATION")
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> 1
            ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> 2
                TelephonyManager.NETWORK_TYPE_LTE -> 4
                else -> 3
            }
            else -> 5
        }
    }
}
