/*
 * Forwards a launch intent's link to SodaUriServiceImpl, but only when the link uses the
 * ibiugomobile scheme. handlePushNotification first looks for a JSON "payload" extra with a
 * non-empty skiplink. Failing that, it uses handleBrowsableJump, which reads the intent's data URI
 * instead. Both paths set source_from to "99" and tag jump_command_from as "1" for push or "3" for
 * browsable. Links with any other scheme are only logged.
 */
package com.bi.minivideo.launcher

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.bi.basesdk.schemelaunch.SodaUriServiceImpl
import com.bi.minivideo.data.bean.PushPayloadData
import com.bi.minivideo.json.EventJsonUtil
import com.yy.mobile.util.log.MLog

object NavigationIntentParser {

    @JvmStatic
    fun handlePushNotification(activity: Activity, intent: Intent) {
        val pushPayloadData = parsePushPayload(intent)
        // Falls back only when the payload or its skiplink is missing or empty. A present skiplink
        // with another scheme does not fall back.
        if (pushPayloadData == null || TextUtils.isEmpty(pushPayloadData.skiplink)) {
            handleBrowsableJump(activity, intent)
            return
        }
        val uri = Uri.parse(pushPayloadData.skiplink)
        MLog.info("NavigationIntentParser", "handlePushNotificationEvent uri = $uri ")
        if (uri != null && isAppScheme(uri)) {
            val extras = hashMapOf<String, Any>(
                "jump_command_from" to "1"
            )
            extras["source_from"] = "99"
            SodaUriServiceImpl.getInstance().handleUri(activity, uri, extras)
        }
    }

    fun handleBrowsableJump(activity: Activity, intent: Intent) {
        val uri = intent.data
        MLog.info("NavigationIntentParser", "handleBrowsableJumpEvent uri = $uri ")
        if (uri != null && isAppScheme(uri)) {
            val extras = hashMapOf<String, Any>(
                "jump_command_from" to "3"
            )
            extras["source_from"] = "99"
            SodaUriServiceImpl.getInstance().handleUri(activity, uri, extras)
        }
    }

    /**
     * 判断是否含有 push payload
     */
    private fun parsePushPayload(intent: Intent?): PushPayloadData? {
        // A null intent counts the same as having no payload.
        intent ?: return null
        val payload = intent.getStringExtra("payload")
        return if (TextUtils.isEmpty(payload)) {
            null
        } else {
            EventJsonUtil.fromJson(payload, PushPayloadData::class.java)
        }
    }

    /**
     * 判断 scheme 是否为 ibiugomobile
     */
    private fun isAppScheme(uri: Uri?): Boolean {
        // The match is exact and case-sensitive. A null URI or a URI without a scheme gives false.
        return uri?.scheme?.let {
            "ibiugomobile" == it
        } ?: false

    }

}
