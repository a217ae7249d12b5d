/*
 * Carries a music file's path, resource and cover URLs, duration, artists and name, plus the
 * current uid and hdid. Those two default to values read when the object is built. The object
 * serializes itself to JSON through JsonParser.
 */
package com.bi.basesdk.upload

import androidx.annotation.Keep

import com.bi.basesdk.account.UidProvider
import com.bi.basesdk.util.JsonParser
import com.yy.hiidostatis.api.HiidoSDK

import tv.athena.util.RuntimeInfo

@Keep
data class MusicFileMeta(
        val filePath: String,
        val resourceUrl: String,
        val duration: Long,
        val artists: String,
        val musicName: String,
        val coverUrl: String,
        val uid: Long = UidProvider.getUid(),
        val hdid: String = HiidoSDK.instance().getHdid(RuntimeInfo.sAppContext)
){
        fun jsonString(): String{
                return JsonParser.toJson(this)
        }
}
