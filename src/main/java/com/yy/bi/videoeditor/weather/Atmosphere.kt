package com.yy.bi.videoeditor.weather

import com.yy.mobile.util.DontProguardClass

/**
 * 气压大气
 */
@DontProguardClass
data class Atmosphere(
        /**
         * 相对湿度
         */
        val humidity: String?,
        /**
         * 气压
         */
        val pressure: String?,
        val rising: String?,
        val visibility: String?)
