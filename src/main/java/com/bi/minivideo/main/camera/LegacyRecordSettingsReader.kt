/*
 * Reads five saved record and edit settings from CommonPref into one immutable snapshot. A missing
 * key yields -1 for each of the three intensities and an empty string for each filter name.
 * Preferences are read again on every call, so each snapshot shows the values stored at that
 * moment.
 */
package com.bi.minivideo.main.camera

import com.yy.mobile.util.pref.CommonPref

/**
 * 旧版本录制相关设置读取工具类
 */
object LegacyRecordSettingsReader {

    /**
     * 旧版本录制设置数据类
     */
    class LegacyRecordSettings(
        val beautyIntensity: Float,
        val thinFaceIntensity: Float,
        val bigEyeIntensity: Float,
        val recordFilterName: String,
        val editFilterName: String
    )

    /**
     * 读取旧版本录制设置
     * @return LegacyRecordSettings 包含所有旧版本录制设置的数据类
     */
    fun readLegacySettings(): LegacyRecordSettings {
        // 读取美颜强度设置
        val beautyIntensity = CommonPref.instance().getFloat(
            "LEGACY_RECORD_BEAUTY_INTENSITY", 
            -1F
        )
        
        // 读取瘦脸强度设置
        val thinFaceIntensity = CommonPref.instance().getFloat(
            "LEGACY_RECORD_THIN_FACE_INTENSITY", 
            -1f
        )
        
        // 读取大眼强度设置
        val bigEyeIntensity = CommonPref.instance().getFloat(
            "LEGACY_RECORD_BIG_EYE_INTENSITY", 
            -1f
        )
        
        // 读取录制滤镜名称
        val recordFilterName = CommonPref.instance().getString(
            "LEGACY_RECORD_FILTER_NAME", 
            ""
        )
        
        // 读取编辑滤镜名称
        val editFilterName = CommonPref.instance().getString(
            "LEGACY_EIDT_FILTER_NAME", 
            ""
        )

        /**
         * Named arguments tie each value to its field, so the three Float intensities, which share
         * one type, cannot be swapped without notice.
         */
        return LegacyRecordSettings(
            beautyIntensity = beautyIntensity,
            thinFaceIntensity = thinFaceIntensity,
            bigEyeIntensity = bigEyeIntensity,
            recordFilterName = recordFilterName,
            editFilterName = editFilterName
        )
    }
}
