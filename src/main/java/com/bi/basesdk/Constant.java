package com.bi.basesdk;

/**
 * App-wide keys and the current record entry state.
 */
public final class Constant {

    /** Preference key: the next export skips saving the video to the gallery. */
    public static final String SKIP_SAVE_VIDEO = "skip_save_video";

    /** Where the current record session came from (stored with its draft). */
    public static String enterRecordFrom = "";

    /** The statistics source of the current record session. */
    public static String source = "";

    private Constant() {
    }
}
