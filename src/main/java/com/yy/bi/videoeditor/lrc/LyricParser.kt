package com.yy.bi.videoeditor.lrc

import java.io.File

/**
 * Reads an LRC lyric file: lines such as "[01:02.50]text", one or more time tags per line. Tags
 * that are not times ([ti:...], [offset:...]) are skipped; an [offset:ms] tag moves all times.
 */
class LyricParser {

    companion object {
        private val TIME_TAG = Regex("""\[(\d+):(\d+)(?:[.:](\d+))?]""")
        private val OFFSET_TAG = Regex("""\[offset:\s*([+-]?\d+)]""", RegexOption.IGNORE_CASE)

        /** An unreadable file gives an empty lyric. */
        fun parse(path: String): LyricInfo {
            val file = File(path)
            val text = if (file.isFile) file.readText() else ""
            return parseText(text)
        }

        fun parseText(text: String): LyricInfo {
            var offset = 0L
            val stamped = ArrayList<Pair<Long, String>>()
            for (raw in text.lines()) {
                val line = raw.trim()
                OFFSET_TAG.find(line)?.let { offset = it.groupValues[1].toLong() }
                val tags = TIME_TAG.findAll(line).toList()
                if (tags.isEmpty() || !line.startsWith("[")) {
                    continue
                }
                val words = line.substring(tags.last().range.last + 1).trim()
                for (tag in tags) {
                    stamped.add(Pair(toMs(tag), words))
                }
            }
            stamped.sortBy { it.first }
            val lines = stamped.mapIndexed { i, (start, words) ->
                val end = if (i + 1 < stamped.size) stamped[i + 1].first else 0L
                LyricInfo.LyricLine(start - offset, if (end > 0) end - offset else 0L, words)
            }
            return LyricInfo(lines)
        }

        private fun toMs(tag: MatchResult): Long {
            val min = tag.groupValues[1].toLong()
            val sec = tag.groupValues[2].toLong()
            val frac = tag.groupValues[3]
            // "5" is 500 ms, "50" is 500 ms, "500" is 500 ms
            val ms = if (frac.isEmpty()) 0L else (frac + "00").substring(0, 3).toLong()
            return (min * 60 + sec) * 1000 + ms
        }
    }
}
