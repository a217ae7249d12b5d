package com.yy.bi.videoeditor.weather

import com.yy.mobile.util.DontProguardClass

/**
 * 户外日期
 */
@DontProguardClass
data class Astronomy(

        /**
         * 日出时间
         */
        val sunrise: String?,
        /**
         * 日落时间
         */
        val sunset: String?)
