/*
 * Loads pictures into views, or preloads them, through Glide. Every universalLoadUrl overload
 * fills in defaults (no listener, no corner, scale or circle, no options) and hands off to the
 * nine-argument form. That form builds one RequestOptions step by step and starts the request.
 */
package com.bi.basesdk.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bi.baseapi.service.image.IImageService
import com.bi.baseapi.service.image.ImageLoadOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions

/**
 * [IImageService] on Glide.
 */
class ImageServiceImpl : IImageService {

    override fun universalLoadUrl(url: String?, imageView: ImageView, placeholder: Int, size: Int) =
        universalLoadUrl(url, imageView, placeholder, null, false, false, null, false, size)

    override fun universalLoadUrl(url: String?, imageView: ImageView, placeholder: Int, options: ImageLoadOptions?, size: Int) =
        universalLoadUrl(url, imageView, placeholder, null, false, false, options, false, size)

    override fun universalLoadUrl(url: String?, imageView: ImageView, placeholder: Int, corner: Boolean, scale: Boolean, size: Int) =
        universalLoadUrl(url, imageView, placeholder, null, corner, scale, null, false, size)

    override fun universalLoadUrl(url: String?, imageView: ImageView, placeholder: Int, corner: Boolean, scale: Boolean,
                                  options: ImageLoadOptions?, circle: Boolean, size: Int) =
        universalLoadUrl(url, imageView, placeholder, null, corner, scale, options, circle, size)

    override fun universalLoadUrl(url: String?, imageView: ImageView, placeholder: Int, listener: RequestListener<Drawable>?,
                                  corner: Boolean, scale: Boolean, options: ImageLoadOptions?, circle: Boolean, size: Int) {
        var requestOptions = RequestOptions()
        // Zero means no placeholder. Otherwise the same resource is shown while loading and after
        // a failure.
        if (placeholder != 0) {
            requestOptions = requestOptions.placeholder(placeholder).error(placeholder)
        }
        when {
            circle -> requestOptions = requestOptions.transform(CircleCrop())
            // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped picture
            // that fills the view.
            scale && corner -> requestOptions = requestOptions.transform(CenterCrop(), RoundedCorners(cornerRadius(imageView.context)))
            scale -> requestOptions = requestOptions.transform(CenterCrop())
            corner -> requestOptions = requestOptions.transform(RoundedCorners(cornerRadius(imageView.context)))
        }
        if (options != null) {
            // Caller options decide the memory and disk caching. Without options, Glide's defaults
            // stay.
            requestOptions = requestOptions.skipMemoryCache(options.skipMemoryCache).diskCacheStrategy(options.diskCacheStrategy)
        }
        if (size > 0) {
            // A positive size asks Glide for a square of size by size pixels. Zero or below keeps
            // Glide's own sizing.
            requestOptions = requestOptions.override(size)
        }
        Glide.with(imageView).load(url).apply(requestOptions).listener(listener).into(imageView)
    }

    override fun universalPreload(context: Context, url: String?, listener: RequestListener<Drawable>?, priority: Priority, size: Int) {
        val request = Glide.with(context).load(url).apply(RequestOptions().priority(priority)).listener(listener)
        if (size > 0) {
            // preload with no arguments loads at the picture's original size. A positive size
            // loads it as a size by size square instead.
            request.preload(size, size)
        } else {
            request.preload()
        }
    }

    /** Rounded corners: 4dp. */
    private fun cornerRadius(context: Context) = (4 * context.resources.displayMetrics.density).toInt()
}
