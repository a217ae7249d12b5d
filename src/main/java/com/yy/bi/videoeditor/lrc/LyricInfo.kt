package com.yy.bi.videoeditor.lrc

/**
 * A parsed lyric: its lines in time order. Times are in ms; a line's end is the next line's start,
 * and the last line has none (0).
 */
class LyricInfo(val lines: List<LyricLine>) {

    class LyricLine(val startTime: Long, val endTime: Long, val text: String)
}
