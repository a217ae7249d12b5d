/*
 * Adds uid and hdid to the caller's map, which is changed in place, then sends the map as JSON to
 * uploadAttachment and emits whether the reply code was 0.
 */
package com.bi.basesdk.upload

import com.bi.basesdk.app.AppContextHolder
import com.bi.basesdk.http.DefaultEnvRepository
import com.yy.hiidostatis.api.HiidoSDK
import io.reactivex.Observable
import org.json.JSONObject
import tv.athena.util.RuntimeInfo

object AttachmentUploader : DefaultEnvRepository<VideoUploadApi>(false) {

    override fun getType(): Class<VideoUploadApi> = VideoUploadApi::class.java

    fun uploadAttachment(type: Int, data: MutableMap<String, Any?>): Observable<Boolean> {
        data["uid"] = AppContextHolder.getUid()
        val hdid = HiidoSDK.instance().getHdid(RuntimeInfo.sAppContext)
        data["hdid"] = hdid
        // 去掉 json 字符串中的反斜杠
        val json = JSONObject(data).toString().replace("\\", "")
        return api.uploadAttachment(type, json).map { it.isSuccess() }
    }


}
