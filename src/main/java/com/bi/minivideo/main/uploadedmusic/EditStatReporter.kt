package com.bi.minivideo.main.uploadedmusic

import com.bi.utils.HiidoReporter

/**
 * Statistics of the music in the edit page (event 20305) and of where music was picked from.
 */
object EditStatReporter {
    private const val EVENT_ID = "20305"

    /**
     * The group of a music source: "1" the record page, "2" the edit page, "3" elsewhere.
     */
    @JvmStatic
    fun getSourceType(fromPath: String?): String = when (fromPath) {
        "music_from_record" -> "1"
        "music_from_edit", "edit_music_from_edit" -> "2"
        else -> "3"
    }

    /**
     * The reported source of a pick: 1 record page, 2 edit page, 3 main page, 4 push; 5 stands for
     * "unchanged".
     */
    @JvmStatic
    fun getSource(fromPath: String?): String = when (fromPath) {
        "music_from_record" -> "1"
        "music_from_edit", "edit_music_from_edit" -> "2"
        "music_from_main" -> "3"
        "music_from_push" -> "4"
        else -> "0"
    }

    /**
     * The label prefix of the events of a page.
     */
    @JvmStatic
    fun eventKey(fromPath: String?): String = "music_" + getSource(fromPath)

    @JvmStatic
    fun reportEnter(source: String) {
        HiidoReporter.reportEvent(EVENT_ID, "0001", mapOf("key1" to source))
    }

    @JvmStatic
    fun reportAddMusicClick() {
        HiidoReporter.reportEvent(EVENT_ID, "0002", null)
    }

    @JvmStatic
    fun reportMusicSelect(eventKey: String, musicId: String) {
        HiidoReporter.reportEvent(EVENT_ID, "0003", mapOf("key1" to eventKey, "key2" to musicId))
    }

    @JvmStatic
    fun reportMusicClip(eventKey: String, musicId: String) {
        HiidoReporter.reportEvent(EVENT_ID, "0004", mapOf("key1" to eventKey, "key2" to musicId))
    }

    /**
     * The music the edit page closed with: its source, id and the tab it came from ("1" when the
     * music was removed).
     */
    @JvmStatic
    fun reportMusicResult(source: String, musicId: String, tab: String) {
        HiidoReporter.reportEvent(EVENT_ID, "0005", mapOf("key1" to source, "key2" to musicId, "key3" to tab))
    }

    @JvmStatic
    fun reportMusicUsed(musicId: String) {
        HiidoReporter.reportEvent(EVENT_ID, "0006", mapOf("key1" to musicId))
    }

    /**
     * Music used from the music store.
     */
    @JvmStatic
    fun reportMusicUse(musicId: String) {
        HiidoReporter.reportEvent(EVENT_ID, "0007", mapOf("key1" to musicId))
    }
}
