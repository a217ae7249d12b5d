/*
 * Adapts ISegment to VenusService. On every call it looks the service up through Axis and forwards
 * the bitmap. Each method returns null when no VenusService is found, and otherwise returns
 * whatever the service gives back.
 */
package com.duowan.bi.biz.tool.davinci

import android.graphics.Bitmap

import com.dralavo.davinci.ISegment
import com.bralevex.vfly.VenusService

import tv.athena.core.axis.Axis

internal class VenusSegmentProvider : ISegment {

    override fun getAlphaHeadMask(src: Bitmap, level: Int): Bitmap? {
        return Axis.getService(VenusService::class.java)?.fetchHeadForAlphaMask(src, level)
    }

    override fun removeBg(src: Bitmap): Bitmap? {
        return Axis.getService(VenusService::class.java)?.removeBackground(src)
    }

    override fun fetchHead(src: Bitmap): Bitmap? {
        return Axis.getService(VenusService::class.java)?.fetchHead(src)
    }

    override fun getMaskWithoutBg(src: Bitmap): Bitmap? {
        // Uses the plain mask call with false as its second argument, whereas
        // getAlphaMaskWithoutBg uses the alpha variant with minVal.
        return Axis.getService(VenusService::class.java)?.fetchSegmentMask(src, false)
    }

    override fun fetchHair(src: Bitmap): Bitmap? {
        return Axis.getService(VenusService::class.java)?.fetchHair(src)
    }

    override fun getAlphaMaskWithoutBg(src: Bitmap, minVal: Int): Bitmap? {
        return Axis.getService(VenusService::class.java)?.fetchSegmentForAlphaMask(src, minVal)
    }
}
