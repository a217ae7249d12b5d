/*
 * Describes one video publish request and keeps it in two places: an in-memory slot for the
 * request being published now, and a per-account preference entry under "request_cache" that
 * survives restarts. save writes the request as a four-field comma-joined string. load first runs
 * a one-off migration of an older global cache, then rebuilds the Request by looking up its video
 * by id. clear and hasCache act on the same key. Setting the tracked slot does not touch the
 * persisted entry, and the reverse holds too.
 */
package com.bi.minivideo.expose.publish

import androidx.annotation.Keep
import android.text.TextUtils
import com.bi.basesdk.account.UidProvider
import com.yy.mobile.util.pref.CommonPref
import com.bi.minivideo.opt.LocalVideo
import com.bi.minivideo.opt.LocalVideoStore
import com.yy.mobile.util.VersionUtil
import com.yy.mobile.util.pref.AccountPref
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

@Keep
data class Request(
    val video: LocalVideo,
    val isPrivate: Boolean = false,
    val isFromLocal: Boolean = true, // 本次请求是否由本地发起
    var retryCount: Int = 0
) {
    /**
     * Read from the video on every access, so it always matches the video's current id.
     */
    val localId: Long
        get() = video.id

    /**
     * Matches on the video id alone, so requests that differ only in isPrivate, isFromLocal or
     * retryCount count as the same.
     */
    fun isSameRequest(localId: Long): Boolean {
        return this.localId == localId
    }

    fun retry() {
        retryCount++
    }

    companion object {
        /**
         * The request being published now (null when none).
         */
        @Volatile
        private var tracked: Request? = null

        @JvmStatic
        fun current(): Request? = tracked

        @JvmStatic
        fun hasCurrent(): Boolean = tracked != null

        @JvmStatic
        fun setCurrent(request: Request) {
            tracked = request
        }

        @JvmStatic
        fun resetTracking() {
            tracked = null
        }

        /**
         * The migration must run before the read so that a legacy-only cache is returned on this
         * very call. The uid is resolved on each call, so after an account switch this reads a
         * different entry.
         */
        fun load(): Request? {
            migrateLegacyCache()
            return deserialize(AccountPref.instance(UidProvider.getUid()).get("request_cache"))
        }

        // 适配旧的方式
        private fun migrateLegacyCache() {
            val version = VersionUtil.getLocalVer(RuntimeInfo.sAppContext)
            if (version.mMajor != 1 || version.mMinor != 6) return
            val legacyCache = CommonPref.instance().getString("request_cache")
            if (TextUtils.isEmpty(legacyCache)) return
            AccountPref.instance(UidProvider.getUid()).put("request_cache", legacyCache)
            CommonPref.instance().remove("request_cache")
        }

        fun save(request: Request) {
            AccountPref.instance(UidProvider.getUid()).put("request_cache", serialize(request))
        }

        fun clear() {
            AccountPref.instance(UidProvider.getUid()).remove("request_cache")
        }

        fun hasCache(): Boolean {
            return AccountPref.instance(UidProvider.getUid()).contain("request_cache")
        }

        /**
         * Example: video id 42, private, not local, 3 retries gives "42,true,false,3".
         */
        private fun serialize(request: Request): String {
            return "${request.localId},${request.isPrivate},${request.isFromLocal},${request.retryCount}"
        }

        /**
         * A null input or a string without exactly four parts returns null and leaves the cache
         * alone. toBoolean yields true only for "true" (any case). A parse failure, or a video
         * lookup that is null or not a LocalVideo (the cast then throws), clears the stored entry
         * before returning null.
         */
        private fun deserialize(serialized: String?): Request? {
            val splits = serialized?.split(",") ?: return null
            if (splits.size != 4) return null
            return try {
                val localId = splits[0].toLong()
                val isPrivate = splits[1].toBoolean()
                val isFromLocal = splits[2].toBoolean()
                val retryCount = splits[3].toInt()
                Request(
                    video = LocalVideoStore.getInstance().getVideo(localId) as LocalVideo,
                    isPrivate = isPrivate,
                    isFromLocal = isFromLocal,
                    retryCount = retryCount
                )
            } catch (e: Exception) {
                clear()
                KLog.error("PublishObject", "decode $splits", e)
                null
            }
        }
    }
}
