package com.bi.minivideo.main.camera.localvideo.multiclip

/**
 * A picture (type 1) or video (type 2) picked for the import, with where it is in the grid
 * (index). A picture is made a video (videoPath) before it is cut; clipInfo is its cut once added.
 */
class LocalInfo(var path: String, var type: Int, var index: Int = 0) {
    var id: Int = 0
    /** The file the clip is cut from: the picked file, or the video made from a picture. */
    var videoPath: String = path
    var srcPath: String = path
    var destPath: String = ""
    /** Length in ms (a picture lasts 3 s once made a video). */
    var durationMs: Long = 0
    var clipInfo: ClipInfo? = null

    override fun toString(): String {
        return "LocalInfo(id=$id, type=$type, index=$index, path=$path, videoPath=$videoPath, durationMs=$durationMs)"
    }
}
