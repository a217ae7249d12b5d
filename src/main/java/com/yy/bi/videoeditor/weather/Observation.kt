package com.yy.bi.videoeditor.weather

import com.yy.mobile.util.DontProguardClass

/**
 * 观察到的
 */
@DontProguardClass
data class Observation(
        /**
         * 风力相关
         */
        val wind: Wind?,
        /**
         * 气压相关
         */
        val atmosphere: Atmosphere?,
        /**
         * 户外日期
         */
        val astronomy: Astronomy?,
        /**
         * 天气情况
         */
        val condition: Condition?,
        /**
         * 发布时间
         */
        val pubDate: Long?)
