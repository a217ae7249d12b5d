package com.yy.bi.videoeditor.cropper

/**
 * What SmartClipVideoTask cuts: the picked files, one clip length per template segment (ms), and
 * whether clips go through the transcoder (with scaling) or are only re-muxed.
 */
class ClipConfig(
    val inputPaths: List<String>,
    val clipDurations: List<Long>,
    val useTranscoder: Boolean,
    val needScale: Boolean,
    val enableAudio: Boolean,
    val enableSmartClip: Boolean
) {

    class ClipConfigBuilder {
        private var inputPaths: List<String> = emptyList()
        private var segments: List<Long> = emptyList()
        private var useTranscoder = false
        private var needScale = false
        private var enableAudio = false
        private var enableSmartClip = false

        fun setInputPaths(paths: List<String>) = apply { inputPaths = paths }

        /** The template's segment lengths in ms, one clip each. */
        fun setSegments(segmentList: List<Long>) = apply { segments = segmentList }

        fun setUseTranscoder(use: Boolean) = apply { useTranscoder = use }

        fun setNeedScale(scale: Boolean) = apply { needScale = scale }

        fun setEnableAudio(enable: Boolean) = apply { enableAudio = enable }

        fun setEnableSmartClip(enable: Boolean) = apply { enableSmartClip = enable }

        fun build() = ClipConfig(inputPaths, segments, useTranscoder, needScale, enableAudio, enableSmartClip)
    }
}
