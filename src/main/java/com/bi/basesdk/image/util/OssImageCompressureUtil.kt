/*
 * Rewrites image URLs with OSS processing parameters and chooses a URL or model for each image
 * type. On its first use, compressUrl reads a quality and scale table from app config into
 * ImageLevel and keeps it for later calls. parseImageByType sends cover types through the
 * ImageUrlParser helpers, passing a fraction of the screen width.
 */
package com.bi.basesdk.image.util

import androidx.annotation.Keep
import com.bi.baseapi.image.ImageResource
import com.bi.basesdk.util.ScreenUtil
import com.yy.commonutil.system.RuntimeContext
import java.util.Locale
import tv.athena.config.manager.AppConfig

/**
 * 压缩OSS 存储的图片
 */
object OssImageCompressureUtil {
  /**
   * Stays null until the first non-empty compressUrl call and is never reloaded after that.
   */
  private var imageLevel: ImageLevel? = null

  /**
   * Appends OSS image processing parameters to the url according to its type.
   *
   * @param url   original image url
   * @param type  image type
   *
   * @return compressed url
   */
  fun compressUrl(url: String?, type: Int): String {
    if (url == null) {
      tv.athena.klog.api.KLog.info("OssService", "Can not compress is null.")
      return ""
    }
    var newUrl: String = url
    if (newUrl.isEmpty()) {
      tv.athena.klog.api.KLog.info("OssService", "Can not compress URL " + url + ", this url is empty.")
      return newUrl
    }

    if (imageLevel == null) {
      imageLevel = AppConfig.getConfig("video_image_network_type", ImageLevel::class.java, ImageLevel())
    }

    val level = imageLevel
    val quality: Int
    val percent: Int
    // Types 1, 2 and 3 read their own quality and scale; every other type uses the general pair.
    when (type) {
      // person
      1 -> {
        quality = level?.personImage ?: ImageLevel.DEFAULT_PERSON_IMAGE
        percent = level?.personImageScale ?: ImageLevel.DEFAULT_PERSON_SCALE
      }
      // avatar
      2 -> {
        quality = level?.avatarImage ?: ImageLevel.DEFAULT_AVATAR_IMAGE
        percent = level?.avatarImageScale ?: ImageLevel.DEFAULT_AVATAR_SCALE
      }
      // material
      3 -> {
        quality = level?.materialImage ?: ImageLevel.DEFAULT_MATERIAL_IMAGE
        percent = level?.materialImageScale ?: ImageLevel.DEFAULT_MATERIAL_SCALE
      }
      else -> {
        quality = level?.image ?: ImageLevel.DEFAULT_IMAGE
        percent = level?.imageScale ?: ImageLevel.DEFAULT_SCALE
      }
    }
    // Only URLs starting with http are changed, and only when x-oss-process=image is not already
    // present. The parameter block starts with '&' when a query exists and with '?' otherwise.
    if (newUrl.startsWith("http")) {
      if (newUrl.contains("?")) {
        if (!newUrl.contains("x-oss-process=image")) {
          if (type == 2) {
            // Avatars are fitted within an avatarSize square (70 by default) instead of using
            // quality and percent.
            newUrl = String.format(Locale.US, "%s&x-oss-process=image/resize,m_lfit,h_%d,w_%d", newUrl, level?.avatarSize, level?.avatarSize)
          } else if (type != 5) {
            // type 5 is left uncompressed
            newUrl = String.format(Locale.US, "%s&x-oss-process=image/quality,Q_%d/resize,p_%d", newUrl, quality, percent)
          }
        }
      } else {
        if (type == 2) {
          newUrl = String.format(Locale.US, "%s?x-oss-process=image/resize,m_lfit,h_%d,w_%d", newUrl, level?.avatarSize, level?.avatarSize)
        } else if (type != 5) {
          // With defaults, type 3 appends quality,Q_100/resize,p_100, and the other compressed
          // types append Q_60 and p_60.
          newUrl = String.format(Locale.US, "%s?x-oss-process=image/quality,Q_%d/resize,p_%d", newUrl, quality, percent)
        }
      }
    }
    return newUrl
  }


  /**
   * Parse image resource URL by type
   */
  fun parseImageByType(type: Int, imageResource: ImageResource): Any {
    var result: Any = imageResource
    val width = ScreenUtil.getScreenWidth(RuntimeContext.getAppContext())
    // With a 1080 screen, type 1 asks for 360 and type 4 asks for 540, which the cover parser
    // clamps to 460. Type 5 requests the original image, and any other type returns the
    // ImageResource unchanged.
    when (type) {
      1 -> result = imageResource.parseCoverImageResource(width / 3)
      4 -> result = imageResource.parseCoverImageResource(width / 2)
      5 -> result = imageResource.parseDefaultImageResource(-1)
    }
    return result
  }

  @Keep
  class ImageLevel {
    var image = DEFAULT_IMAGE
    var imageScale = DEFAULT_SCALE
    var personImage = DEFAULT_PERSON_IMAGE
    var personImageScale = DEFAULT_PERSON_SCALE
    var avatarImage = DEFAULT_AVATAR_IMAGE
    var avatarImageScale = DEFAULT_AVATAR_SCALE
    var materialImage = DEFAULT_MATERIAL_IMAGE
    var materialImageScale = DEFAULT_MATERIAL_SCALE
    var avatarSize = DEFAULT_AVATAR_SIZE

    companion object {
      const val DEFAULT_IMAGE = 60
      const val DEFAULT_SCALE = 60
      const val DEFAULT_PERSON_IMAGE = 60
      const val DEFAULT_PERSON_SCALE = 60
      const val DEFAULT_AVATAR_IMAGE = 60
      const val DEFAULT_AVATAR_SCALE = 30
      const val DEFAULT_MATERIAL_IMAGE = 100
      const val DEFAULT_MATERIAL_SCALE = 100
      const val DEFAULT_AVATAR_SIZE = 70
    }
  }
}
