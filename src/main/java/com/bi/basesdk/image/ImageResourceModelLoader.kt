/*
 * Acts as a Glide model loader that turns an ImageResource into a sized URL string and lets the
 * wrapped String loader do the fetching.
 */
package com.bi.basesdk.image

import com.bi.baseapi.image.ImageResource
import com.bi.basesdk.image.util.parseDefaultImageResource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import java.io.InputStream

/**
 * 把 ImageResource 解析成 URL，再交给 String 的 ModelLoader 去加载。
 */
class ImageResourceModelLoader(private val mLoader: ModelLoader<String, InputStream>) : ModelLoader<ImageResource, InputStream> {
    override fun buildLoadData(imageResource: ImageResource, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream>? {
        // A width of zero or less, such as Glide's SIZE_ORIGINAL, yields the original-image URL.
        val imageUrlL = imageResource.parseDefaultImageResource(width)
        return mLoader.buildLoadData(imageUrlL, width, height, options)
    }

    override fun handles(imageResource: ImageResource): Boolean {
        return true
    }
}
