package com.bi.musicstore.music;

/**
 * The older music store pages' statistics, under the names they call; reported as the music store's
 * events of com.bi.minivideo.main.music.MusicReporter.
 */
public class MusicReporter {

    /** The reported page of a source: "1" the record page, "2" the edit page, "3" elsewhere. */
    public static String getPageId(String fromSource) {
        return com.bi.minivideo.main.music.MusicReporter.getFromType(fromSource);
    }

    /** The clip (shoot) button of a track. */
    public static void reportMusicClick(String pageId, String musicId) {
        com.bi.minivideo.main.music.MusicReporter.reportShootClick(pageId, musicId);
    }

    public static void reportMusicClickAtPosition(int rank, String musicId, String type) {
        com.bi.minivideo.main.music.MusicReporter.reportRankUseClick(rank, musicId, type);
    }

    public static void reportMusicClickWithSource(String pageId, String musicId, String position) {
        com.bi.minivideo.main.music.MusicReporter.reportUseClick(pageId, musicId, position);
    }

    public static void reportMusicPlay(String pageId, String musicId) {
        com.bi.minivideo.main.music.MusicReporter.reportPlay(pageId, musicId);
    }

    public static void reportMusicPlayAtPosition(int rank, String musicId) {
        com.bi.minivideo.main.music.MusicReporter.reportRankPlay(rank, musicId);
    }

    public static void reportCollect(String musicId, String type) {
        com.bi.minivideo.main.music.MusicReporter.reportAddFavorite(type);
    }

    /** A search and whether it found anything. */
    public static void report(String searchKey, boolean hasResult) {
        com.bi.minivideo.main.music.MusicReporter.reportSearchResult(searchKey, hasResult);
    }
}
