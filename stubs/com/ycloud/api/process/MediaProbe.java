// Stand-in for the YY video SDK (not served): reads a media file's facts through the platform's MediaMetadataRetriever; what it cannot read stays 0 (the length of a placeholder video that the stand-ins write, MediaJobs.writeVideo, is read from its movie header; the video codec of an .mp4/.mov/.3gp file is taken as h264, the codec phones record).
package com.ycloud.api.process;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.Locale;

public final class MediaProbe {
    private MediaProbe() {
    }

    /** Null when there is no such file. */
    public static MediaInfo getMediaInfo(String path, boolean accurate) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        MediaInfo info = new MediaInfo();
        info.filename = path;
        info.size = new File(path).length();
        String lower = path.toLowerCase(Locale.US);
        int dot = lower.lastIndexOf('.');
        info.formatName = dot >= 0 ? lower.substring(dot + 1) : "";
        if (lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".3gp")) {
            info.videoCodec = "h264";
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info.duration = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0;
            info.width = (int) number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = (int) number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.rotation = (int) number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            info.bitRate = (int) number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
        } catch (RuntimeException e) {
            // the platform cannot read this file: the facts stay unknown
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
        if (info.duration == 0) {
            info.duration = MediaJobs.placeholderDuration(new File(path));
        }
        return info;
    }

    private static double number(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Frees what probing holds; the stand-in holds nothing. */
    public static void release() {
    }
}
