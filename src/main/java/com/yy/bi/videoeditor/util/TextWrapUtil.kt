package com.yy.bi.videoeditor.util

/**
 * Breaks a text into lines of at most maxLength characters, keeping the line breaks it already has.
 */
object TextWrapUtil {

    fun autoWrap(text: String, maxLength: Int): String {
        if (maxLength <= 0) {
            return text
        }
        return text.split("\n").joinToString("\n") { line -> line.chunked(maxLength).joinToString("\n") }
    }
}
