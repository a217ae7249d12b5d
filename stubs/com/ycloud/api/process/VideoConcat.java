// Stand-in for the YY video SDK (not served): joins videos into one file (see MediaJobs.join: byte-joined where the format allows, placeholder videos into one as long as all of them, else the first input), with background music kept and not mixed.
package com.ycloud.api.process;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VideoConcat {
    private final List<String> inputs;
    private final String outputPath;
    private IMediaListener listener;
    private String backgroundMusic;

    public VideoConcat(Context context, List<String> inputs, String outputPath) {
        this.inputs = inputs == null ? new ArrayList<>() : new ArrayList<>(inputs);
        this.outputPath = outputPath;
    }

    public void setMediaListener(IMediaListener listener) {
        this.listener = listener;
    }

    public void setBackgroundMusic(String backgroundMusic) {
        this.backgroundMusic = backgroundMusic;
    }

    public void execute() {
        MediaJobs.start(MediaJobs.current(() -> listener), () -> MediaJobs.join(inputs, outputPath));
    }
}
