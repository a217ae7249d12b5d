/*
 * Holds the settings for image resizing: how many worker threads to use, the target quality and
 * the output format. The values are plain Long constants, checked only at compile time through the
 * LongDef annotations. MediaResizeConfigBuilder starts from one thread, 540p and PNG, and each
 * setter returns the builder so calls can be chained before build().
 */
package com.bi.minivideo.main.camera.localvideo.resize

import androidx.annotation.LongDef

class MediaResizeConfig(val threadMax : Int, val resizeQuality : Long, val outputImageType: Long){

    companion object {
        const val RESIZE_QUALITY_540P = 1L
        const val RESIZE_QUALITY_720P = 2L
        const val RESIZE_QUALITY_ORIGIN = 3L


        /**
         * The value 3 is used by both RESIZE_QUALITY_ORIGIN and OUTPUT_IMAGE_TYPE_JPEG, so a value
         * passed for the wrong setting is not caught at run time.
         */
        const val OUTPUT_IMAGE_TYPE_JPEG = 3L
        const val OUTPUT_IMAGE_TYPE_PNG = 4L
        /**
         * With ORIGIN, ResizeImageTask writes JPEG for inputs it detects as JPEG and PNG for every
         * other input.
         */
        const val OUTPUT_IMAGE_TYPE_ORIGIN = 5L
    }

    @Retention(AnnotationRetention.SOURCE)
    @LongDef(RESIZE_QUALITY_540P, RESIZE_QUALITY_720P, RESIZE_QUALITY_ORIGIN)
    annotation class ResizeQuality

    @Retention(AnnotationRetention.SOURCE)
    @LongDef(OUTPUT_IMAGE_TYPE_JPEG, OUTPUT_IMAGE_TYPE_PNG, OUTPUT_IMAGE_TYPE_ORIGIN)
    annotation class OutputImageType

    data class MediaResizeConfigBuilder(
            internal var threadMax : Int = 1,
            /**
             * 输出图片尺寸
             */
            @property:ResizeQuality internal var resizeQuality: Long = RESIZE_QUALITY_540P,

            /**
             *  指定输出格式 默认PNG
             */
            @property:OutputImageType internal var outputImageType:Long = OUTPUT_IMAGE_TYPE_PNG){
        fun threadMax(threadMax: Int) : MediaResizeConfigBuilder{
            this.threadMax = threadMax
            return this
        }

        fun resizeQuality(@ResizeQuality resizeQuality:Long) : MediaResizeConfigBuilder{
            this.resizeQuality = resizeQuality
            return this
        }

        fun outputImageType(@OutputImageType outputImageType: Long): MediaResizeConfigBuilder {
            this.outputImageType = outputImageType
            return this
        }

        fun build() : MediaResizeConfig{
            return MediaResizeConfig(this.threadMax, this.resizeQuality, this.outputImageType)
        }
    }
}
