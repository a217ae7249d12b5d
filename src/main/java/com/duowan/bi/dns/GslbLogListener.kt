/*
 * Writes each event message from the DNS SDK to the app log under the OkHttpDns tag.
 */
package com.duowan.bi.dns

import com.dralavo.log.AppLogger
import com.yy.gslbsdk.GslbEvent

internal object GslbLogListener : GslbEvent.GslbEventListener {

    override fun onMessage(msg: String) {
        AppLogger.info("OkHttpDns", "onMessage $msg")

    }

}
