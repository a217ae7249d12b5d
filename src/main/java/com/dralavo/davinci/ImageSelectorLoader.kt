/*
 * Shows thumbnails for the resource selector through Fresco, each decoded at a square side of a
 * quarter of the screen width. displayImage works out that side on its first call and keeps it in
 * the companion object, so all instances share it. It then hands off to doLoad, which turns the
 * path into a URI and puts a new controller on the view.
 */
package com.dralavo.davinci

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.webkit.URLUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.yy.bimodule.resourceselector.resource.ImageLoader
import java.io.File

/**
 * 图片选择组件的实现
 */
class ImageSelectorLoader : ImageLoader {

    override fun displayImage(context: Context, path: String, imageView: SimpleDraweeView) {
        // The side is computed once and reused after that. For example, a screen 1080 pixels wide
        // gives 270, so each image is decoded at about 270x270.
        if (SAMPLE_SQUARE_SIDE <= 0) {
            SAMPLE_SQUARE_SIDE = context.resources.displayMetrics.widthPixels / 4
        }

        doLoad(imageView, path, ResizeOptions(SAMPLE_SQUARE_SIDE, SAMPLE_SQUARE_SIDE), null, false)
    }

    companion object {

        /**
         * -1 means the side has not been computed yet, and any value of 0 or less makes
         * displayImage compute it again.
         */
        private var SAMPLE_SQUARE_SIDE = -1

        /**
         * @param [controllerListener] 图片加载控制器的监听器
         */
        private fun doLoad(
                frescoView: SimpleDraweeView,
                path: String,
                sampleOption: ResizeOptions,
                controllerListener: ControllerListener<*>?,
                isAutoPlay: Boolean
        ) {
            // An empty path returns at once and leaves the view's current controller and image as
            // they are.
            if (TextUtils.isEmpty(path)) {
                return
            }

            val uri: Uri = if (URLUtil.isNetworkUrl(path) || URLUtil.isAssetUrl(path) || path.startsWith("res://") || path.startsWith("android")) {
                Uri.parse(path)
            } else {
                Uri.fromFile(File(path))
            }

            // Auto-rotate applies the image's EXIF orientation, and the resize options make the
            // decoder downsample to the square side instead of decoding at full size.
            val build = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setAutoRotateEnabled(true)
                    .setResizeOptions(sampleOption)
            // Passing the view's existing controller as the old controller lets Fresco reuse it
            // instead of building one from scratch.
            frescoView.controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(build.build())
                    .setOldController(frescoView.controller)
                    .setControllerListener(controllerListener as ControllerListener<in ImageInfo>?)
                    .setAutoPlayAnimations(isAutoPlay)
                    .build()
        }
    }
}
