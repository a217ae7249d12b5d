/*
 * Top-level weather payload that pairs the current observation with the location it describes.
 * Either may be null.
 */
package com.yy.bi.videoeditor.weather

import com.yy.mobile.util.DontProguardClass

@DontProguardClass
data class Channel(
        /**
         * 具体天气内容
         */
        val current_observation: Observation?,
        /**
         * 国家、城市
         */
        val location: Location?)
