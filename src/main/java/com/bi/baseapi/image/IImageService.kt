/*
 * Declares the image-loading contract as a set of overloaded methods in the downloadBitmap,
 * download, loadUrl, load, loadWebp, loadGif and preload families, plus cancelAllPreload. Within
 * each family the overloads grow from a bare source and destination up to explicit width and
 * height, the shape flags corner, inRound, isCircle and bottomFrame, an optional
 * BitmapTransformation and an optional DecodeFormat. Sources are either a URL string or an
 * @DrawableRes resource id. Calls either name an ImageView or pass only a Context with an optional
 * RequestListener. Every method except cancelAllPreload returns a nullable Glide Target, so
 * callers must check for null before using the result, and every listener, transformation and
 * format parameter is nullable.
 */
package com.bi.baseapi.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import android.widget.ImageView

import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

@Keep
interface IImageService {


    /**
     * downloadBitmap and download mirror each other, the first yielding Target<Bitmap> and the
     * second Target<Drawable>. Width and height are plain Ints with no declared range. The
     * eleven-argument overloads of both take the same flags in the same order, so argument
     * positions must be kept in step when either one is changed.
     */
    fun downloadBitmap(context: Context, url: String, width: Int, height: Int, requestListener: RequestListener<Bitmap>?): Target<Bitmap>?

    fun downloadBitmap(context: Context, url: String, listener: RequestListener<Bitmap>?): Target<Bitmap>?

    fun downloadBitmap(context: Context, url: String, width: Int, height: Int, corner: Boolean, inRound: Boolean, isCircle: Boolean, bottomFrame: Boolean, bitmapTransformation: BitmapTransformation?, format: DecodeFormat?, listener: RequestListener<Bitmap>?): Target<Bitmap>?

    fun download(context: Context, url: String, width: Int, height: Int, requestListener: RequestListener<Drawable>?): Target<Drawable>?

    fun download(context: Context, url: String, listener: RequestListener<Drawable>?): Target<Drawable>?

    fun download(context: Context, url: String, width: Int, height: Int, corner: Boolean, inRound: Boolean, isCircle: Boolean, bottomFrame: Boolean, bitmapTransformation: BitmapTransformation?, format: DecodeFormat?, listener: RequestListener<Drawable>?): Target<Drawable>?

    fun loadUrl(url: String, imageView: ImageView): Target<Drawable>?

    fun loadUrl(url: String, imageView: ImageView, @DrawableRes placeholder: Int): Target<Drawable>?

    fun loadUrl(url: String, imageView: ImageView, @DrawableRes placeholder: Int, corner: Boolean, scale: Boolean): Target<Drawable>?

    fun loadUrl(url: String, imageView: ImageView, @DrawableRes placeholder: Int, corner: Boolean, scale: Boolean, listener: RequestListener<Drawable>?): Target<Drawable>?

    fun loadUrl(url: String, imageView: ImageView, @DrawableRes placeHoder: Int, listener: RequestListener<Drawable>?): Target<Drawable>?

    fun load(context: Context, @DrawableRes resId: Int, imageView: ImageView, @DrawableRes placeHoder: Int, corner: Boolean, inRound: Boolean, isCircle: Boolean, bitmapTransformation: BitmapTransformation?, format: DecodeFormat?, listener: RequestListener<Drawable>?): Target<Drawable>?

    fun load(context: Context, imageUrl: String, imageView: ImageView, @DrawableRes placeHoder: Int, corner: Boolean, inRound: Boolean, isCircle: Boolean, bitmapTransformation: BitmapTransformation?, format: DecodeFormat?, listener: RequestListener<Drawable>?): Target<Drawable>?

    fun loadWebp(context: Context, url: String, imageView: ImageView): Target<Drawable>?

    fun loadWebp(context: Context, url: String, imageView: ImageView, @DrawableRes placeHoder: Int): Target<Drawable>?

    fun loadWebp(context: Context, url: String, imageView: ImageView, @DrawableRes placeHoder: Int, listener: RequestListener<Drawable>?): Target<Drawable>?

    fun loadWebp(context: Context, url: String, imageView: ImageView, @DrawableRes placeHoder: Int, format: DecodeFormat?, listener: RequestListener<Drawable>?): Target<Drawable>?

    fun loadWebp(context: Context, url: String, imageView: ImageView, @DrawableRes placeHoder: Int, bitmapTransformations: BitmapTransformation?, format: DecodeFormat?, listener: RequestListener<Drawable>?): Target<Drawable>?


    fun loadWebp(url: String, imageView: ImageView): Target<Drawable>?

    fun loadWebp(url: String, imageView: ImageView, @DrawableRes placeholder: Int): Target<Drawable>?

    fun loadGif(url: String, imageView: ImageView): Target<Drawable>?

    fun loadGif(url: String, imageView: ImageView, @DrawableRes placeholder: Int): Target<Drawable>?

    fun loadGif(url: String, imageView: ImageView, @DrawableRes placeholder: Int, requestListener: RequestListener<Drawable>?): Target<Drawable>?

    fun loadGif(@DrawableRes imageRes: Int, imageView: ImageView, @DrawableRes placeHoder: Int, requestListener: RequestListener<Drawable>?): Target<Drawable>?

    fun loadGif(url: String, imageView: ImageView, @DrawableRes placeholder: Int, useWebp: Boolean): Target<Drawable>?

    fun loadGif(url: String, imageView: ImageView, @DrawableRes placeholder: Int, useWebp: Boolean, requestListener: RequestListener<Drawable>?): Target<Drawable>?

    fun preload(context: Context, url: String, width: Int, height: Int, requestListener: RequestListener<Drawable>?): Target<Drawable>?


    fun preload(context: Context, url: String, listener: RequestListener<Drawable>?): Target<Drawable>?

    fun preload(context: Context, url: String, width: Int, height: Int, corner: Boolean, inRound: Boolean, isCircle: Boolean, bitmapTransformation: BitmapTransformation?, format: DecodeFormat?, listener: RequestListener<Drawable>?): Target<Drawable>?


    fun cancelAllPreload(context: Context)
}
