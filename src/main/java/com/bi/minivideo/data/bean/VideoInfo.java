package com.bi.minivideo.data.bean;

import com.bi.minivideo.draft.DraftManager;
import com.bi.minivideo.main.camera.model.CameraModel;

/**
 * A video being imported or published: its file, screenshot and facts.
 */
public class VideoInfo {
    public String videoId;
    /**
     * The source file.
     */
    public String url;
    /**
     * Where the imported (transcoded) file goes.
     */
    public String mExportUrl;
    /**
     * The clipped file that is transcoded after clipping.
     */
    public String mClipVideoUrl;
    public String screenShot;
    public String imageSha1;
    /**
     * Milliseconds.
     */
    public int duration;
    public int bitrate;
    public long size;
    /**
     * "width*height".
     */
    public String dpi;
    public int resourceType;
    public String videoType;
    public String recordSnapshotDir;

    /**
     * A usable "width*height": both above 0.
     */
    public static boolean checkDPI(String dpi) {
        if (dpi == null) {
            return false;
        }
        String[] parts = dpi.split("\\*");
        if (parts.length != 2) {
            return false;
        }
        try {
            return Integer.parseInt(parts[0].trim()) > 0 && Integer.parseInt(parts[1].trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Where the frames of an imported video are captured to: the current draft's cover folder,
     * where the draft takes its cover from.
     */
    public static String getRecordSnapshotDir() {
        return new DraftManager().getCoverDir(CameraModel.getInstance().getDraftId());
    }

    @Override
    public String toString() {
        return "VideoInfo{videoId=" + videoId + ", url=" + url + ", export=" + mExportUrl + ", dpi=" + dpi + "}";
    }
}
