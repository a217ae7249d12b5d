// Stand-in for the YY video SDK (not served): takes the audio track out of a video; there is no demuxer here, so split() writes nothing and answers false.
package com.ycloud.api.process;

public class AudioSplitter {
    public boolean split(String videoPath, String audioPath) {
        return false;
    }
}
