/*
 * Rewrites OSS image URLs so they ask for a recompressed, rescaled copy, taking quality and scale
 * percentages from a remote config that is read once and cached in imageLevel. compressUrl uses
 * the personal-centre pair for type 1 and the general pair otherwise. Debuggable builds can
 * override either value from CommonPref. It then drops any existing query and appends one
 * x-oss-process parameter.
 */
package com.bi.basesdk.image

import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.DontProguardClass
import com.yy.mobile.util.pref.CommonPref

import java.util.Locale

import tv.athena.config.manager.AppConfig
import tv.athena.klog.api.KLog

object OssImageCompressureUtil {


    /**
     * Returns url unchanged when it is empty or lacks the substring "oss". Otherwise it builds a
     * new URL: for example, a/oss/p.jpg?v=2 with type 0 and the default values becomes
     * a/oss/p.jpg?x-oss-process=image/quality,Q_60/resize,p_60.
     */
    fun compressUrl(url: String, type: Int): String {

        if (url.isNullOrEmpty()) {
            KLog.warn("OssService", "Can not compress URL " + url + ", this url is empty.")
            return url
        }
        if (!url.contains("oss")) {
            KLog.warn(
                "OssService",
                "Can not compress URL " + url + ", \"oss\" is not contained in this url."
            )
            return url
        }
        // The config is fetched on first use and kept for the life of the process, so later config
        // changes are not seen. ImageLevel() supplies the fallback values of 60.
        if (imageLevel == null) {
            imageLevel = AppConfig.getConfig(
                "video_image_network_type",
                ImageLevel::class.java,
                ImageLevel()
            )
        }
        var image : Int?
        var imageScale : Int?
        when(type){
            1 ->{ // 个人中心
                image = imageLevel?.personImage
                imageScale = imageLevel?.personImageScale
            }else ->{//其他
                image = imageLevel?.image
                imageScale = imageLevel?.imageScale
            }
        }

        // A stored value of 0 or less, which is also the default when the key is unset, leaves the
        // configured value in place.
        if (BasicConfig.getInstance().isDebuggable) {

            when(type){
                1 ->{ // 个人中心
                    val pimage = CommonPref.instance().getInt("pimage_quality_env", 0)
                    val pimageScale = CommonPref.instance().getInt("pimage_scale_env", 0)
                    if (pimage > 0) {
                        image = pimage
                    }
                    if (pimageScale > 0) {
                        imageScale = pimageScale
                    }
                }else ->{//其他
                    val img = CommonPref.instance().getInt("image_quality_env", 0)
                    val imgS = CommonPref.instance().getInt("image_scale_env", 0)
                    if (img > 0) {
                        image = img
                    }
                    if (imgS > 0) {
                        imageScale = imgS
                    }
                }
            }


        }


        // Only a '?' after index 0 cuts the query off. A URL that begins with '?' keeps all its
        // text before the new parameter.
        var shortUrl = url
        var end = url.indexOf("?")
        if (end > 0) {
            shortUrl = url.substring(0, end)
        }
        // Locale.US keeps the formatted numbers in ASCII digits whatever the device locale.
        val newUrl =
            String.format(Locale.US, "%s?x-oss-process=image/quality,Q_%d/resize,p_%d", shortUrl, image, imageScale)
        return newUrl
    }

    /**
     * Stays null until the first compressUrl call that gets past the empty and "oss" checks.
     */
    private var imageLevel : ImageLevel? = null

    /**
     * Serves as the target type passed to AppConfig.getConfig. A fresh instance, with all four
     * fields at 60, is also the default value.
     */
    @DontProguardClass
    class ImageLevel {
        companion object {
           const val DEFAULTIMAGE = 60
           const val DEFAULTSCALE = 60
           const val DEFAULTPERSONIMAGE = 60
           const val DEFAULTPERSONSCALE = 60
        }
        var image = DEFAULTIMAGE
        var imageScale = DEFAULTSCALE
        var personImage = DEFAULTPERSONIMAGE
        var personImageScale = DEFAULTPERSONSCALE
    }
}
