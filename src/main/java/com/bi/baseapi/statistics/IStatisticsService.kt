package com.bi.baseapi.statistics

/**
 * Statistics the music store reports into the record flow (looked up through Axis).
 */
interface IStatisticsService {

    /** Notes the music chosen from fromPath for the record statistics. */
    fun collectMusicInfo(fromPath: String, musicId: Long)

    /** Reports that the user used the music. */
    fun reportUserMusic(musicId: Long)
}
