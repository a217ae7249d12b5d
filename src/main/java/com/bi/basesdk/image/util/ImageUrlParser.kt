/*
 * Builds sized image URLs from an ImageResource. Covers clamp the width and cache the result per
 * path, while the default path scales the width by the bitmap factor. buildImageUrl picks a domain
 * and snaps the width to one of its sizes, shifted by the network-speed offset. It returns an
 * empty string for invalid input.
 */
package com.bi.basesdk.image.util

import android.text.TextUtils
import com.bi.baseapi.image.ImageResource
import com.bi.basesdk.util.ScreenUtil
import com.yy.commonutil.system.RuntimeContext
import com.yy.mobile.config.BasicConfig
import java.util.Locale
import kotlin.math.abs

/**
 * 封面按宽度加载，宽度限制在 240 到 460 之间，结果按 path 缓存。
 */
fun ImageResource.parseCoverImageResource(width: Int): String {
    var width = width
    //一般情况下应该是大于的
    if (width < 240) {
        width = 240
    }
    //放到最大边上
    if (width > 460) {
        width = 460
    }

    // The cache is keyed by path alone, so the first URL built for a path is returned for every
    // later width, and empty results are cached too.
    val url = ImageConfigManager.getCachedUrl(path)
    if (url != null) {
        return url
    }
    //  从BasicConfig中获取测试值
    if (BasicConfig.getInstance().isDebuggable) {
        // In debuggable builds, a nonzero pictureSizeConf is used instead, skipping the 240..460
        // clamp.
        if (BasicConfig.getInstance().pictureSizeConf != 0) {
            width = BasicConfig.getInstance().pictureSizeConf
        }
    }

    val result = buildImageUrl(this, width)
    ImageConfigManager.cacheUrl(path, result)

    return result
}

fun ImageResource.parseDefaultImageResource(width: Int): String {
    // With the default factor 0.9, width 400 becomes 360; a width of 0 or less passes
    // Integer.MAX_VALUE, which selects the original image.
    return buildImageUrl(this, if (width > 0) (width * ImageConfigManager.getBitmapScaleFactor()).toInt() else Integer.MAX_VALUE)
}

/**
 * Uses width to select the best size; Integer.MAX_VALUE means the original image
 */
private fun buildImageUrl(imageResource: ImageResource, width: Int): String {
    if (TextUtils.isEmpty(imageResource.path) || imageResource.domains == null || imageResource.domains!!.isEmpty()) {
        tv.athena.klog.api.KLog.error("ImageResourceUtil", "parseImageResource()-> path or domains is invalid")
        return ""
    }

    val domain = imageResource.findValidDomain(imageResource.domains)
    if (domain == null) {
        tv.athena.klog.api.KLog.error("ImageResourceUtil", "parseImageResource()-> findValidDomain error")
        return ""
    }

    val appendWidth = if (width == Integer.MAX_VALUE) width else findClosestSize(domain, width)
    val protocol = domain.findValidScheme()
    var path = imageResource.path
    if (path.get(0) != '/') {
        path = "/" + imageResource.path
    }

    // Widths outside 1..10000 fall back to host plus path with no size suffix. This covers
    // MAX_VALUE and also the MIN_VALUE returned for a domain without sizes.
    val url =
            if (0 < appendWidth && appendWidth <= 10000) String.format(Locale.US, "%s://%s%s/%s/%d",
                    protocol, domain.host, path, domain.append, appendWidth)
            else {
                val originalUrl = String.format(Locale.US, "%s://%s%s",
                        protocol, domain.host, path)
                tv.athena.klog.api.KLog.warn("ImageResourceUtil", "Invalid ImageResource, use Original Image! Domain:%s ", domain)
                originalUrl
            }
    tv.athena.klog.api.KLog.debug("ImageResourceUtil", "Request URL: %s", url)
    return url
}

private fun findClosestSize(domain: ImageResource.Domain, width: Int): Int {
    if (domain.size == null || domain.size!!.isEmpty()) {
        return Integer.MIN_VALUE
    }
    // Sorts the domain's size list in place, so the ImageResource itself is reordered.
    domain.size!!.sort()

    val index: Int
    val gContext = RuntimeContext.getAppContext()
    if (width > ScreenUtil.getScreenWidth(gContext)) {
        index = domain.size!!.size / 2
    } else {
        // Picks the nearest size and keeps the smaller one on ties: with sizes [100,200,400] and
        // width 300, this gives index 1 (200), and a speed offset of +1 then yields 400.
        index = domain.size!!.indices
                .reduce { left, right ->
                    if ((abs(domain.size!!.get(left) - width) > abs(domain.size!!.get(right) - width))) right else left
                }
    }

    return domain.size!![Math.min(Math.max(index + ImageConfigManager.getSpeedQualityOffset(), 0), domain.size!!.size - 1)]
}
