package com.bi.basesdk.audio;

import com.ycloud.mediarecord.MediaBase;

import java.util.Locale;

/**
 * Cuts a part of an audio file into a new file with the video SDK's ffmpeg; the media listener hears
 * progress, end or error.
 */
public class AudioClipper extends MediaBase {

    /**
     * @param startS    where the part starts, seconds
     * @param durationS how long it is, seconds
     */
    public boolean clip(String inputPath, float startS, int durationS, String outputPath) {
        String command = String.format(Locale.US, "ffmpeg -y -ss %.3f -t %d -i \"%s\" \"%s\"",
                startS, durationS, inputPath, outputPath);
        return executeCmd(command);
    }
}
