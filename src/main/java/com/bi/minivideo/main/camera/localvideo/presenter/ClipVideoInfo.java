/*
 * Holds the mutable state of one clip selection as public fields set and read elsewhere: clip
 * bounds, playback progress, video and on-screen lengths, snapshot counts, and the snapshot job in
 * progress.
 */
package com.bi.minivideo.main.camera.localvideo.presenter;

import com.ycloud.api.process.VideoSnapshot;

public class ClipVideoInfo {
    public int clipStart;
    public int clipEnd;
    public int progress;
    /**
     * 15000 is also the value reset restores.
     */
    public int clipPattern = 15000;
    public int videoLength;
    public int screenVideoLength;
    public int screenSnapshotCount;
    public int snapshotCount;
    public VideoSnapshot videoSnapshot;

    public String currentSnapshotOutputPath;
    public int currentSnapshotCount;
    public int currentSnapshotStart;

    /**
     * The shortest cut the bar allows (ms).
     */
    public int minClipDuration;

    public int pendingFrameCount;
    public int pendingSnapshotCount;
    public float speed;

    /**
     * minClipDuration, pendingFrameCount, pendingSnapshotCount and speed are not touched here, so
     * they keep their old values after a reset.
     */
    public void reset() {
        clipStart = 0;
        clipEnd = 0;
        progress = 0;
        clipPattern = 15000;
        videoLength = 0;
        screenVideoLength = 0;
        screenSnapshotCount = 0;

        snapshotCount = 0;
        currentSnapshotCount = 0;
        currentSnapshotStart = 0;

        videoSnapshot = null;
        // Restored to an empty string, not null.
        currentSnapshotOutputPath = "";
    }

    @Override
    public String toString() {
        // The labels carry an m prefix that the field names lack; minClipDuration, the pending
        // counts and speed are not printed.
        return "ClipVideoInfo { " +
                "mClipStart = " + clipStart +
                " mClipEnd = " + clipEnd +
                " mProgress = " + progress +
                " mClipPattern = " + clipPattern +
                " mVideoLength = " + videoLength +
                " mScreenVideoLength = " + screenVideoLength +
                " mScreenSnapshotCount = " + screenSnapshotCount +
                " mSnapshotCount = " + snapshotCount +
                " mCurrentSnapshotCount = " + currentSnapshotCount +
                " mCurrentSnapshotStart = " + currentSnapshotStart +
                " mVideoSnapshot = " + videoSnapshot +
                " mCurrentSnapshotOutputPath = " + currentSnapshotOutputPath +
                "}";
    }
}
