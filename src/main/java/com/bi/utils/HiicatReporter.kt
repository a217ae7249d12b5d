/*
 * Sends error, event and performance records to the biugoerror, biugoevent and biugoperformance
 * streams through HiidoSDK. Each record is built on a shared set of device and app fields.
 * reportError, reportEvent, reportPerformance and reportTranscodeResult send at once on the
 * caller's thread. Material errors take a slower path: startThread runs first, then setMaterial
 * records the current material and posts a clear message. Callers then post what 1 messages
 * holding error strings to getHandler(), and a what 99 message makes the handler thread send one
 * combined record and reset the material. The material fields are written by callers and read on
 * the handler thread.
 */
package com.bi.utils

import android.os.Build
import android.os.HandlerThread
import android.os.Message

import com.bi.basesdk.util.AppVersionUtil
import com.bi.basesdk.util.CountryUtil
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.StatisContent
import com.yy.mobile.config.BasicConfig

import tv.athena.klog.api.KLog

import java.util.Date
import java.util.LinkedList

object HiicatReporter {
    /**
     * Built once on first use and then copied into every record, so a later change of locale or
     * country is not picked up.
     */
    private var sharedContent: StatisContent? = null

    /**
     * Null until startThread runs; while it is null, setMaterial returns without doing anything.
     */
    private var handlerThread: HandlerThread? = null
    /**
     * Created lazily by getHandler on the looper of handlerThread, so all message handling runs on
     * that single thread, in order.
     */
    private var handler: android.os.Handler? = null

    private var materialId: String? = null
    private var materialName: String? = null

    private var materialUrl: String? = null
    /**
     * True between setMaterial and resetMaterial; reportMaterialError only sends when this and
     * hasError are both true.
     */
    private var materialSet: Boolean = false
    private var hasError: Boolean = false
    private var materialType: Hiicat_Material_Type = Hiicat_Material_Type.UNKNOWN
    /**
     * Holds at most 50 error strings gathered by what 1 messages, and is only read and changed on
     * the handler thread.
     */
    private var errorInfos: LinkedList<String> = LinkedList()

    /**
     * 错误的类型
     */
    enum class Hiicat_ErrorType(val value: String) {
        EXPORT_RECORD_VIDEO_ERROR("export record video error"), // 录制失败
        EXPORT_TEMPLATE_ERROR("export template error"), //合成失败
        EXPORT_TEMPLATE_FILE_NOT_FOUND_ERROR("export template file not found error"), //文件不存在
        EXPORT_TEMPLATE_END_ERROR("export template end error"), //合成结束（异常）
        IMAGE_TO_VIDEO_ERROR("image2video error"), //图片转视频出现问题

        FOLDER_NOT_EXISTS("check_folder_exists"), //文件夹不存在
        SDK("sdk error"),
        MPEG4Extractor("MPEG4Extractor_oversize"),
        HARD_TRANSCODE_FAIL("HARD_TRANSCODE_FAIL"),

        TEMPLATE_VIDEO_PLAY_FAIL("template video play fail"), //模板视频播放失败
        LOAD_TEMPLATE_ERROR("load_temple_error"),
        LOAD_TEMPLATE_FAIL("load_temple_fail"),
        LOAD_TEMPLATE_RETRY_WITH_SUBMIT("load_temple_retry_with_submit"),
        EXPORT_TEMPLATE_NO_BGVIDEO_ERROR_INFO("bg_video_no_find_error"),
        TEMPLATE_CHOOSE_IMAGE_FAIL("choose_image_fail"),
        VIDEO_NOT_SUPPORT("video_not_support"),
        UNKNOWN("unknown")
    }

    /**
     * 素材的类型
     */
    enum class Hiicat_Material_Type(val value: Int) {
        TEMPLATE(0), // 模板
        EXPRESSION(1),// 表情包
        EDIT_EFFECT(2), // 编辑页招待效果
        UNKNOWN(99)
    }

    /**
     * 事件的类型
     */
    enum class Hiicat_EventType(val value: String) {
        EXPORT_RECORD_VIDEO_BEGAN("export record video began"), // 开始录制
        EXPORT_RECORD_VIDEO_SUCCESS("export record video success"), // 录制成功
        EXPORT_RECORD_VIDEO_FAIL("export record video fail"),//录制失败
        EXPORT_TEMPLATE_BEGAN("export template began"), //开始合成
        EXPORT_TEMPLATE_SUCCESS("export template success"), //合成成功
        EXPORT_TEMPLATE_SUCCESS_TO_NEXT_VIEW("export template success to nextView"),//合成成功跳转到下一页
        EXPORT_TEMPLATE_CANCEL("export template cancel"), //取消合成
        EXPORT_TEMPLATE_FAIL("export template fail"),//合成失败
        EXPORT_TEMPLATE_OUT_OF_TIME("export template out of time"),   //合成超时

        TEMPLATE_CHANGED_TEXT("template changed text"),
        GLVERSION("glVersion"),
        RECORD_FPS("recordFPS"),
        UNKNOWN("unknown")
    }

    /**
     * 性能统计的类型
     */
    enum class Hiicat_PerformanceType(val value: String) {
        EXPORT_MAIN_TAB_ABTEST("exportMainTabABTest"), // ABTest分支命中
        EXPORT_RECORD_VIDEO("exportRecordVideo"), // 录制性能统计
        EXPORT_TEMPLATE("exportTemplate"), // 合成性能统计
        UNKNOWN("unknown")
    }

    /**
     * Returns a fresh StatisContent for each record, so per-record keys never end up in
     * sharedContent, which only supplies the common fields.
     */
    private fun buildCommonContent(): StatisContent {
        val newContent = StatisContent()

        if (sharedContent == null) {
            sharedContent = StatisContent()
            sharedContent!!.put("appver", AppVersionUtil.getAppVersion())
            sharedContent!!.put("mbos", Build.MODEL + "(" + Build.VERSION.RELEASE + ")")
            sharedContent!!.put("mbl", BasicConfig.getInstance().appContext.resources.configuration.locale.language)
            sharedContent!!.put("mblcountry", CountryUtil.getCountry())
            sharedContent!!.put("sys", "2")
        }
        newContent.putContent(sharedContent, true)

        return newContent
    }

    /**
     * Runs on the handler thread for a what 99 message. With errors a, b and c collected,
     * error_info becomes a, b and c joined by carriage return plus newline. The list is not
     * cleared here, but resetMaterial clears materialSet, so nothing more is sent until the next
     * setMaterial, whose what 50 message empties the list.
     */
    private fun reportMaterialError() {
        if (materialSet && hasError) {
            val newContent = buildCommonContent()
            // The error type is always SDK here, whatever the collected strings say.
            newContent.put("error_type", Hiicat_ErrorType.SDK.value)
            newContent.put("material_id", materialId)
            newContent.put("material_name", materialName)
            newContent.put("material_url", materialUrl)
            newContent.put("material_type", materialType.value)
            newContent.put("error_info", errorInfos.joinToString(separator = "\r\n", limit = 50))
            HiidoSDK.instance().reportStatisticContent("biugoerror", newContent)
            KLog.info("HiicatReporter", "report material error success")

            resetMaterial()
        }
    }

    /**
     * Must be called before setMaterial or getHandler can have any effect, because the handler
     * built later is tied to this thread's looper.
     */
    fun startThread() {
        handlerThread = HandlerThread("hiicatThread")
        handlerThread!!.start()
    }

    /**
     * Sends one record at once on the calling thread, apart from the material state. Example: m_id
     * "t1" gives material_type 0, while an empty m_id gives an empty material_type.
     */
    fun reportError(type: Hiicat_ErrorType, info: String, m_id: String, m_name: String, m_url: String) {
        val newContent = buildCommonContent()
        newContent.put("error_type", type.value)
        newContent.put("error_info", info)
        newContent.put("material_id", m_id)
        newContent.put("material_name", m_name)
        newContent.put("material_url", m_url)
        //若有素材id字段，则type字段=0，否则为空
        if (m_id.isNotEmpty()) {
            newContent.put("material_type", Hiicat_Material_Type.TEMPLATE.value)
        } else {
            newContent.put("material_type", "")
        }
        HiidoSDK.instance().reportStatisticContent("biugoerror", newContent)
        KLog.info("HiicatReporter", "report error success")
    }

    /**
     * Builds the handler once, on the first call after startThread; before startThread, handler
     * stays null and the final cast fails.
     */
    fun getHandler(): android.os.Handler {
        if (handler == null && handlerThread != null) {
            handler = object : android.os.Handler(handlerThread!!.looper) {
                override fun handleMessage(msg: Message) {
                    // 1: 收集错误信息, 50: 清空错误信息, 99: 上报素材错误
                    when (msg.what) {
                        99 -> {
                            reportMaterialError()
                        }
                        50 -> {
                            this@HiicatReporter.errorInfos.clear()
                            this@HiicatReporter.hasError = false
                        }
                        1 -> {
                            // The 51st and later strings are dropped, but hasError is still set,
                            // so the report still goes out.
                            if (this@HiicatReporter.errorInfos.size < 50) {
                                this@HiicatReporter.errorInfos.add(msg.obj as String)
                            }
                            this@HiicatReporter.hasError = true

                        }
                    }

                }
            }
        }
        return handler as android.os.Handler
    }

    /**
     * duration is sent exactly as given; no unit is attached here.
     */
    fun reportPerformance(type: Hiicat_PerformanceType, duration: Double) {
        val newContent = buildCommonContent()
        newContent.put("action", type.value)
        newContent.put("duration", duration)
        HiidoSDK.instance().reportStatisticContent("biugoperformance", newContent)
        KLog.info("HiicatReporter", "report performance success action:${type.value} duration：$duration")
    }

    fun reportEvent(type: Hiicat_EventType, moreParams: Map<String, String>) {
        val newContent = buildCommonContent()
        newContent.put("eventstr", type.value)
        for (param in moreParams.entries) {
            newContent.put(param.key, param.value)
        }
        HiidoSDK.instance().reportStatisticContent("biugoevent", newContent)
        KLog.info("HiicatReporter", "report event success")
    }

    /**
     * Overwrites any earlier material, then posts what 50. Because the handler processes messages
     * in order, errors left over from the earlier material are cleared before new ones arrive.
     */
    fun setMaterial(type: Hiicat_Material_Type, id: String, name: String, url: String) {
        if (handlerThread == null) {
            return
        }

        materialSet = true
        materialType = type
        materialId = id
        materialName = name
        materialUrl = url

        val curTime = Date().time
        val message = Message()
        message.what = 50
        getHandler().sendMessage(message)
    }

    /**
     * Called by reportMaterialError after a send; removing pending what 99 messages stops a second
     * report for the same material.
     */
    fun resetMaterial() {
        materialSet = false
        materialType = Hiicat_Material_Type.UNKNOWN
        materialId = null
        materialName = null
        materialUrl = null
        getHandler().removeMessages(99)
    }

    /**
     * Reports only when code is 0, and sends no material fields.
     */
    fun reportTranscodeResult(code: Int, msg: String) {
        if (code == 0) {
            //hardcode失败
            reportError(Hiicat_ErrorType.HARD_TRANSCODE_FAIL, msg, "", "", "")
        }
    }
}
