/*
 * Each public report method sends one Hiido event under the fixed event id with its own label,
 * passing its arguments in order as key1, key2 and so on. getSource and getFromType turn the
 * store's entry path into the codes callers pass as the source or fromType argument. Null values
 * are sent as empty text, so every key a method passes is present in the map.
 */
package com.bi.minivideo.main.music;

import com.bi.utils.HiidoReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics of the music store (event 14107): entry, tabs, search, playing, picking and
 * favorites of a music, keyed by where the store was opened from.
 */
public class MusicReporter {
    private static final String EVENT_ID = "14107";

    /**
     * The reported source of the store: 1 record page, 2 edit page, 3 main page, 4 push, 0 other.
     */
    public static String getSource(String fromPath) {
        // Both edit paths map to "2"; unknown or null paths give "0", since equals on a constant
        // text never throws on null.
        if ("music_from_record".equals(fromPath)) {
            return "1";
        } else if ("music_from_edit".equals(fromPath) || "edit_music_from_edit".equals(fromPath)) {
            return "2";
        } else if ("music_from_main".equals(fromPath)) {
            return "3";
        } else if ("music_from_push".equals(fromPath)) {
            return "4";
        }
        return "0";
    }

    /**
     * The group of a source: "1" the record page, "2" the edit page, "3" elsewhere.
     */
    public static String getFromType(String fromSource) {
        // Unlike getSource, the main and push paths fall into "3" together with unknown and null
        // values.
        if ("music_from_record".equals(fromSource)) {
            return "1";
        } else if ("music_from_edit".equals(fromSource) || "edit_music_from_edit".equals(fromSource)) {
            return "2";
        }
        return "3";
    }

    /**
     * Keys are numbered by argument position from 1: report("0003", "1", "7") sends key1=1 and
     * key2=7. A call with no values, as reportRightButtonClick makes, sends an empty map.
     */
    private static void report(String label, String... values) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            map.put("key" + (i + 1), values[i] == null ? "" : values[i]);
        }
        HiidoReporter.INSTANCE.reportEvent(EVENT_ID, label, map);
    }

    public static void reportUploadClick(String source) {
        report("0001", source);
    }

    public static void reportEnter(String source) {
        report("0002", source);
    }

    public static void reportPageSelect(String source, String categoryId) {
        report("0003", source, categoryId);
    }

    public static void reportSearchClick(String source) {
        report("0004", source);
    }

    public static void reportSearchResult(String searchKey, boolean hasResult) {
        // The search key goes in key1 and the result flag in key2 as "1" or "0".
        report("0005", searchKey, hasResult ? "1" : "0");
    }

    public static void reportPlay(String fromType, String musicId) {
        report("0006", fromType, musicId);
    }

    public static void reportRankPlay(int rank, String musicId) {
        // The rank is sent as its decimal text, so 3 becomes "3".
        report("0007", String.valueOf(rank), musicId);
    }

    public static void reportUseClick(String fromType, String musicId, String position) {
        report("0008", fromType, musicId, position);
    }

    public static void reportRankUseClick(int rank, String musicId, String type) {
        report("0009", String.valueOf(rank), musicId, type);
    }

    public static void reportShootClick(String fromType, String musicId) {
        report("0010", fromType, musicId);
    }

    public static void reportMoreClick(String fromType) {
        report("0011", fromType);
    }

    public static void reportAddFavorite(String fromType) {
        report("0012", fromType);
    }

    public static void reportCancelFavorite(String fromType) {
        report("0013", fromType);
    }

    public static void reportMusicSelect(int rank, String musicId, String tab) {
        report("0014", String.valueOf(rank), musicId, tab);
    }

    public static void reportMusicSelectFrom(String source, String musicId, String index) {
        report("0015", source, musicId, index);
    }

    public static void reportRightButtonClick() {
        report("0016");
    }
}
