/*
 * Implements IStatisticsService, registered through ServiceRegister, by writing into the shared
 * RecordStatistic.recordInfo and forwarding to EditStatReporter. collectMusicInfo sorts a track by
 * the source type taken from its path. reportUserMusic passes the id on as a string.
 */
package com.bi.minivideo.statistics

import com.bi.baseapi.statistics.IStatisticsService
import com.bi.minivideo.main.camera.statistic.RecordStatistic
import com.bi.minivideo.main.uploadedmusic.EditStatReporter

import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = IStatisticsService::class)
class StatisticsServiceImpl: IStatisticsService{

    override fun collectMusicInfo(fromPath: String, musicId: Long) {
        // The source type is stored in adRetried and then picks the slot: "2" fills the 2 fields,
        // "1" fills the 1 fields, and anything else fills the Other fields. Fields in the slots
        // not picked keep their earlier values.
        RecordStatistic.recordInfo.adRetried = EditStatReporter.getSourceType(fromPath)
        if(RecordStatistic.recordInfo.adRetried == "2") {
            RecordStatistic.recordInfo.musicId2 = musicId.toString()
            RecordStatistic.recordInfo.musicFrom2 = EditStatReporter.getSourceType(fromPath)
        } else if(RecordStatistic.recordInfo.adRetried == "1") {
            RecordStatistic.recordInfo.musicId1 = musicId.toString()
            RecordStatistic.recordInfo.musicFrom1 = EditStatReporter.getSourceType(fromPath)
        } else {
            RecordStatistic.recordInfo.musicIdOther = musicId.toString()
            RecordStatistic.recordInfo.musicFromOther = EditStatReporter.getSourceType(fromPath)
        }
    }

    override fun reportUserMusic(musicId: Long) {
        EditStatReporter.reportMusicUse(musicId.toString())
    }
}
