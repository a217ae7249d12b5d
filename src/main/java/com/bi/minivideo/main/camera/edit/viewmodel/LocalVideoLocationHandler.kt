package com.bi.minivideo.main.camera.edit.viewmodel

import android.location.Location
import com.bi.basesdk.location.LocationHelper
import com.bi.minivideo.opt.LocalVideo
import io.reactivex.functions.Consumer

/**
 * 로컬 동영상 객체에 위치 정보(위도와 경도)를 전달한다.
 */
internal class LocalVideoLocationHandler<T> : Consumer<Location> {

    /**
     * Must be set before accept runs, or lateinit access throws.
     */
    internal lateinit var localVideo: LocalVideo

    /**
     * 로컬 동영상 객체에 위치 정보(위도와 경도)를 전달한다.
     */
    override fun accept(location: Location) {
        // Stored as decimal strings of the LocationHelper micros values.
        localVideo.locationLatitude = LocationHelper.getLatitudeMicros(location).toString()
        localVideo.locationLongitude = LocationHelper.getLongitudeMicros(location).toString()
    }
}
