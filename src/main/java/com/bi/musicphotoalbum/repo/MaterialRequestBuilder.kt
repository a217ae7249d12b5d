/*
 * Turns the picked media list into a match request for one page of 20 results. Each item with
 * mediaType 1 adds an image entry, and each item with mediaType 2 adds a video entry. Both carry a
 * "width*height" dpi taken from the output size, and video entries also carry the duration. Items
 * with any other type are skipped and not counted. Example: two 720x1280 images and one video give
 * imageCount 2, videoCount 1 and dpi "720*1280".
 */
package com.bi.musicphotoalbum.repo

import com.bi.musicphotoalbum.bean.MaterialMatchRequest
import com.bi.musicphotoalbum.bean.MsResizeMediaInfo

internal object MaterialRequestBuilder {
    fun buildRequest(
        resizeMediaInfos: List<MsResizeMediaInfo>,
        nextPage: Int
    ): MaterialMatchRequest {
        return MaterialMatchRequest().apply {
            var imageCount = 0
            var videoCount = 0
            page = nextPage
            num = 20
            resizeMediaInfos.forEach {
                // mediaType 1: 图片, 2: 视频
                if (it.mediaType == 1) {
                    imageCount += 1
                    imageBaseInfos.add(MaterialMatchRequest.ImageBaseInfo().apply {
                        dpi = "${it.originalInfo.outputWidth}*${it.originalInfo.outputHeight}"
                    })
                } else if (it.mediaType == 2) {
                    videoCount += 1
                    videoBaseInfos.add(MaterialMatchRequest.VideoBaseInfo().apply {
                        dpi = "${it.originalInfo.outputWidth}*${it.originalInfo.outputHeight}"
                        duration = it.originalInfo.duration
                    })
                }
            }
            this.imageCount = imageCount
            this.videoCount = videoCount
        }
    }
}
