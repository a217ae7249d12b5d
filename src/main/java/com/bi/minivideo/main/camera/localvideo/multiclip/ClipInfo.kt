package com.bi.minivideo.main.camera.localvideo.multiclip

import com.bi.minivideo.main.camera.localvideo.presenter.ClipVideoInfo

/**
 * One cut of the import: the part clipStart..clipEnd (ms) of the source video, transcoded to
 * destPath (at destWidth x destHeight when not 0), and how far that has got.
 */
class ClipInfo(var srcPath: String, var videoLength: Long) {
    var id: Int = 0
    var clipStart: Long = 0
    var clipEnd: Long = videoLength
    /** Degrees the clip is turned. */
    var rotate: Int = 0
    var destPath: String = ""
    var destWidth: Int = 0
    var destHeight: Int = 0
    /** 0..1 */
    var clipProgress: Float = 0f
    var clipSuccess: Boolean = false
    /** Where the cut's frame strip is scrolled to (px). */
    var scrollX: Int = 0
    /** The state of the cutting bar for this clip. */
    val clipVideoInfo: ClipVideoInfo = ClipVideoInfo()

    override fun toString(): String {
        return "ClipInfo(id=$id, src=$srcPath, $clipStart..$clipEnd of $videoLength, dest=$destPath ${destWidth}x$destHeight)"
    }
}
