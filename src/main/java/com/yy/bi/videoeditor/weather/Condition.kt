package com.yy.bi.videoeditor.weather

import com.yy.mobile.util.DontProguardClass

/**
 * 天气情况
 */
@DontProguardClass
data class Condition(
        /**
         * 天气情况 编号
         */
        val code: String?,
        /**
         * 温度
         */
        val temperature: String?,
        /**
         * 天气状况描述
         */
        val text: String?)
