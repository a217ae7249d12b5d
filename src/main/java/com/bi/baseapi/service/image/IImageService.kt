package com.bi.baseapi.service.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestListener

/**
 * Loads images (urls or local paths) into views, and preloads them (looked up through Axis).
 * placeholder 0 shows none; corner rounds the corners, scale crops to fill the view, circle crops to
 * a circle; size > 0 loads the image at size x size, else at the view's (or the original) size.
 */
interface IImageService {

    fun universalLoadUrl(url: String?, imageView: ImageView, placeholder: Int, size: Int)

    fun universalLoadUrl(url: String?, imageView: ImageView, placeholder: Int, options: ImageLoadOptions?, size: Int)

    fun universalLoadUrl(url: String?, imageView: ImageView, placeholder: Int, corner: Boolean, scale: Boolean, size: Int)

    fun universalLoadUrl(url: String?, imageView: ImageView, placeholder: Int, corner: Boolean, scale: Boolean,
                         options: ImageLoadOptions?, circle: Boolean, size: Int)

    fun universalLoadUrl(url: String?, imageView: ImageView, placeholder: Int, listener: RequestListener<Drawable>?,
                         corner: Boolean, scale: Boolean, options: ImageLoadOptions?, circle: Boolean, size: Int)

    /** Loads url into the cache; the listener hears the outcome. */
    fun universalPreload(context: Context, url: String?, listener: RequestListener<Drawable>?, priority: Priority, size: Int)
}
