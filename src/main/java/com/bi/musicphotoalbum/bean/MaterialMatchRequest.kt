package com.bi.musicphotoalbum.bean

/**
 * The body of the material search: one page of materials that fit the picked pictures and videos
 * (their sizes as "width*height" and the videos' lengths).
 */
class MaterialMatchRequest {
    var page = 1
    var num = 20
    var imageCount = 0
    var videoCount = 0
    var imageBaseInfos: MutableList<ImageBaseInfo> = ArrayList()
    var videoBaseInfos: MutableList<VideoBaseInfo> = ArrayList()

    class ImageBaseInfo {
        var dpi = ""
    }

    class VideoBaseInfo {
        var dpi = ""
        var duration = 0L
    }
}
