/*
 * Holds a place's identity, region and coordinates as nullable strings. Callers must parse
 * latitude, longitude and time zone themselves and handle any that are missing.
 */
package com.yy.bi.videoeditor.weather

import com.yy.mobile.util.DontProguardClass

@DontProguardClass
data class Location(
        /**
         * 城市
         */
        val city: String?,
        /**
         * 国家
         */
        val country: String?,
        /**
         * 城市唯一标记
         */
        val woeid: String?,
        /**
         * 纬度
         */
        val lat: String?,
        /**
         * 经度
         */
        val long: String?,
        /**
         * 时区
         */
        val timezone_id: String?,
        /**
         * 地区
         */
        val region: String?)
