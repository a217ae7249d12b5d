/*
 * Acts as the Axis provider for IImageService, returning a new ImageServiceImpl on every
 * buildAxisPoint call.
 */
package com.bi.baseapi.image

import com.bi.baseapi.service.image.IImageService
import com.bi.basesdk.image.ImageServiceImpl

import tv.athena.core.axis.AxisProvider

class `IImageService$$AxisBinder`: AxisProvider<IImageService> {

    override fun buildAxisPoint(c: Class<IImageService>): IImageService {
        return ImageServiceImpl()
    }

}
