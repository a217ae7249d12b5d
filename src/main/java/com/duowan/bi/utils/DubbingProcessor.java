/*
 * Builds ffmpeg command lines for dubbing and runs them through the inherited executeCmd, after
 * registering the caller's listener with setMediaListener.
 */
package com.duowan.bi.utils;

import android.util.Log;

import com.ycloud.api.process.IMediaListener;
import com.ycloud.mediarecord.MediaBase;

public class DubbingProcessor extends MediaBase {
    /**
     * 毫秒
     */
    public static long getDurationMs(String path) {
        // The probed duration is multiplied by 1000 and truncated, so 2.5 becomes 2500; a null
        // probe result yields 0.
        com.ycloud.api.process.MediaInfo fileInfo = com.ycloud.api.process.MediaProbe.getMediaInfo(path, true);
        if (fileInfo != null) {
            return (long)(fileInfo.duration * 1000);
        }

        return 0;
    }

    public void mixDubbing(String dubbingPath, String videoPath,float weight, String outDubbingPath, IMediaListener mediaListener) {
        // Input 0 is the video and input 1 the dubbing: the dubbing audio is scaled by weight and
        // mixed with the video's audio, video is copied as is, the mix is encoded to AAC, and -y
        // overwrites the output.
        String cmd = String.format("ffmpeg -i %s -i %s -filter_complex \"[1:a]volume=%s[a1];[0:a][a1]amix=inputs=2[a]\" -map 0:v -map \"[a]\" -vcodec copy -acodec libfdk_aac -strict 2 -y %s",videoPath,dubbingPath,weight,outDubbingPath);
        Log.i("Dubbing",cmd);
        setMediaListener(mediaListener);
        executeCmd(cmd);
    }

    public void extractVideo(String videoPath, String outputPath, IMediaListener mediaListener){
        // Copies the video stream and drops all audio (-an).
        String cmd = String.format("ffmpeg -i %s -vcodec copy -an %s",videoPath,outputPath);
        Log.i("Dubbing",cmd);
        setMediaListener(mediaListener);
        executeCmd(cmd);
    }

}
